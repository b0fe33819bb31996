/*
 * Shows one category's videos as a list that grows as the user scrolls, fetching pages of 22 by
 * POST from the categoryvideos endpoint. loadVideos builds and queues each request. Its response
 * handler parses the JSON, appends videos and some feed entries to items, advances offset, and
 * keeps a trailing null as the loading placeholder while more pages may exist. The swipe refresh,
 * the two sort menu entries and the first load all start from offset 0 with refreshing set. The
 * next successful answer therefore replaces the list instead of extending it.
 */
package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.feed.FeedItemFactory;

import app.feed.LoadMoreListener;
import app.feed.adapter.VideoAdapter;
import app.model.VideoItem2;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryVideoListActivity extends AppCompatActivity {

	/**
	 * Mixed list for the adapter: VideoItem2 entries, entries from FeedItemFactory, and at most
	 * one null at the end while more pages remain.
	 */
	public ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Count of videos received so far, used as the start of the next page; feed entries are not
	 * counted.
	 */
	public int offset;
	public VideoAdapter adapter;
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView;
	public int categoryId;
	public boolean refreshing = false;
	/**
	 * Set once a page holds fewer videos than were asked for. It stops onLoadMore from asking for
	 * more until a refresh succeeds.
	 */
	public boolean endReached = false;
	/**
	 * Set from Volley's markers in addMarker; while it is true, the response handler does not hide
	 * the refresh spinner.
	 */
	public boolean fromCache;
	public FloatingActionButton moveToTopButton;
	
	public String sortOrder="upload_date";
	public String categoryType;
	public App app;
	/**
	 * False until a page with videos arrives, so scrolling cannot ask for a second page before the
	 * first has loaded.
	 */
	public boolean canLoadMore=false;
	public StringRequest pendingRequest;
	public CategoryVideoListActivity() {

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_video_category_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.latest:
			// Only a change of order reloads; choosing the order already in use just shows a
			// toast.
			if(sortOrder.equals("downloads")){
				sortOrder="upload_date";
				refreshing = true;
				offset = 0;
				loadVideos(0, 22, categoryId,categoryType);
			}else{
				Toast.makeText(CategoryVideoListActivity.this,"Already Sorted by Date", Toast.LENGTH_SHORT).show();
			}

			return true;
		
		case R.id.downloads:
			if(sortOrder.equals("upload_date")){
				sortOrder="downloads";
				refreshing = true;
				offset = 0;
				loadVideos(0, 22, categoryId,categoryType);
			}else{
				Toast.makeText(CategoryVideoListActivity.this,"Already Sorted by Downloads", Toast.LENGTH_SHORT).show();
			}

			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	 public void loadVideos(final int offset, final int limit, final int id, final String type) {
		Log.d("Latest","start="+offset+" limit="+limit);
		 swipeRefresh.setRefreshing(true);
		 Log.d("app","package="+app.getPackageName());
		 Log.d("app","Key="+app.getSignatureHash());
		 String url=app.getServerUrl()+"api/categoryvideos.php";
		 Cache cache= app.getRequestQueue().getCache();
		 // Marks any entry cached under this url as fully expired before the new request is made.
		 cache.invalidate(url,true);
		StringRequest request = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (!fromCache) {
							swipeRefresh.setRefreshing(false);

						}
						// Any answer, good or not, ends this page's load, so the next scroll may ask
						// again.
						adapter.loading = false;

						try {
							JSONObject jsonObject = new JSONObject(response);

							if(jsonObject.getString("status").equals("success")){
								// A refresh or new order clears the old list only once a
								// successful answer arrives, so a failed reload keeps the previous
								// videos on screen.
								if (refreshing) {
									items.clear();
									refreshing = false;
									endReached = false;
								}

								if(jsonObject.getString("videos")!=null&&!jsonObject.getString("videos").equals("null")){
									// Drops the null placeholder so that new items follow the last
									// real entry.
									if (items.size() > 0
											&& items.get(items.size() - 1) == null) {
										items.remove(items.size() - 1);
									}
									JSONArray videos = new JSONArray(jsonObject.getString("videos"));
									// For example, a page of 15 when 22 were asked for sets
									// endReached. A full page of 22 leaves it false and ends with
									// a new placeholder.
									if (videos.length() != limit) {
										endReached = true;
									}
									// Inside this method offset names the parameter, so the field
									// is reached through the outer instance. It grows by videos
									// only: 22 after a full first page, though that page adds 25
									// entries.
									CategoryVideoListActivity.this.offset += videos.length();

									for (int i = 0; i < videos.length(); i++) {
										JSONObject object = videos.getJSONObject(i);
										VideoItem2 item = new VideoItem2();
										item.id = object.getInt("id");
										item.title = object.getString("title");
										item.videoUrl = object.getString("video_url");
										item.videoThumb = object.getString("video_thumb");
										item.uploadedBy = object.getString("uploaded_by");
										item.downloads = object.getInt("downloads");
										item.name = object.getString("name");
										item.categoryName = object.getString("cname");
										// The value is read and dropped, so a missing or
										// non-numeric field still throws and sends the page to the
										// catch below. The next two discarded reads work the same
										// way.
										object.getInt("cid");
										item.photoUrl = object.getString("photo_url");
										object.getInt("trusted");
										object.getString("custom_username");
										item.comments = object.getInt("comments");
										items.add(item);

                                    // extra feed entries at fixed positions
                                    if(i>0){
										// Feed entries follow the videos at page indices 3, 10 and
										// 20. A full page of 22 adds three of them; a page of 11
										// adds two.
										if(i==3){
											items.add(FeedItemFactory.create(CategoryVideoListActivity.this,true,false));
										}
										else
										if(i==10){
											items.add(FeedItemFactory.create(CategoryVideoListActivity.this,false,true));
										}else
											if(i==20){
												items.add(FeedItemFactory.create(CategoryVideoListActivity.this,true,false));
											}
									}
									}
									if (!endReached) {
										items.add(null);
									}
									canLoadMore=true;
									adapter.notifyDataSetChanged();
								}else{
									if (items.size() > 0
											&& items.get(items.size() - 1) == null) {
										items.remove(items.size() - 1);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							swipeRefresh.setRefreshing(false);
							// Shows what was added of a broken page.
							adapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();
						swipeRefresh.setRefreshing(false);
						// A failed page lets the next scroll ask for it again.
						adapter.loading = false;
					}
				}) {
			// Volley calls this with event tags as the request moves through the queue; the
			// cache-hit and network-complete markers record where the answer came from.
			public void addMarker(java.lang.String tag) {
				super.addMarker(tag);
				if(tag.equals("network-http-complete")) {
					fromCache = false;
				}
				if(tag.equals("cache-hit")) {
					fromCache = true;
				}
			};
			// Called when the request is sent, so sortOrder is read at that moment, while start
			// and limit come from the final arguments. A null type goes out as the text null.
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("key",app.getSignatureHash());
				params.put("package",app.getPackageName());
				params.put("type",""+type);
				params.put("id",""+id);
				params.put("start",""+offset);
				params.put("limit",""+limit);
				params.put("order",""+sortOrder);
				params.put("language",""+app.getLanguages());
				params.put("version",""+app.getVersion());
				params.put("userid",""+app.getSessionUserId());

				return params;
			}
		};
		// Set before queuing, so the request is never dispatched with the default policy; 18000
		// ms timeout with the default retry count and backoff.
		request.setRetryPolicy(new DefaultRetryPolicy(18000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// A refresh or a new order cancels a page still on its way.
		pendingRequest = app.addPageToRequestQueue(pendingRequest, request, offset == 0);
	}
	 


	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_category_video_list);
	 	app = App.instance;
	 	// A missing id becomes 0, and a missing type stays null.
	 	categoryId = getIntent().getIntExtra("id", 0);
	 	categoryType = getIntent().getStringExtra("type");
	 	getSupportActionBar().setTitle(
	 			getIntent().getStringExtra("title"));
	 	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	 	moveToTopButton = (FloatingActionButton) findViewById(R.id.movetotop);
	 	moveToTopButton.show();
	 	swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	 	swipeRefresh
	 			.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	 				@Override
	 				public void onRefresh() {
	 					refreshing = true;
	 					offset = 0;
	 					loadVideos(0, 22, categoryId,categoryType);

	 				}
	 			});

	 	final RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
	 		@Override
	 		public int getVerticalSnapPreference() {
	 			return SNAP_TO_START;
	 		}
	 	};
	 	recyclerView = (RecyclerView) findViewById(R.id.list);
	 	 GridLayoutManager manager = new GridLayoutManager(this, 1);
	 	recyclerView.setLayoutManager(manager);
	 	adapter = new VideoAdapter(this, items, recyclerView);
	 	recyclerView.setAdapter(adapter);
	 	adapter.loadMoreListener = new LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Stops at the end of the category. The field offset is passed, so the next page
				// starts after the videos already received.
				if (endReached) {
					return;
				}
				android.util.Log.d("latest", new StringBuilder().append("start=").append(offset).toString());
				if(canLoadMore){
					loadVideos(offset, 22, categoryId,categoryType);

				}
			}
		};
		moveToTopButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				// Scrolls smoothly until the first item sits at the top, following the
				// SNAP_TO_START preference set above.
				scroller.setTargetPosition(0);
				manager.startSmoothScroll(scroller);
			}
		});
		loadVideos(0, 22, categoryId,categoryType);	}

	 
}
