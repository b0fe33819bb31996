/*
 * Lists people to follow, fetched in one POST to the discoverpeople endpoint with the signature
 * key, package name and logged-in user id. Each user object is packed into a VideoItem whose
 * fields carry the person's data to FollowAdapter. Each load or swipe refresh replaces the whole
 * list rather than adding a page. onCreate sets RESULT_OK for the caller before anything is
 * loaded.
 */
package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.AdManager;
import app.feed.adapter.FollowAdapter;
import app.model.VideoItem;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPeopleActivity extends AppCompatActivity {
	public boolean refreshing;
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView;
	/**
	 * Each entry holds one person: the id, the name in title, the custom username in thumbnail,
	 * the photo url in description, the bio in url and the trusted value in views.
	 */
	public ArrayList<VideoItem> users = new ArrayList<VideoItem>();
	public App app;
	public FollowAdapter userAdapter;
	public DiscoverPeopleActivity() {

	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void loadPeople() {
		// Shown at the start of every load; both the response handler and the error handler hide
		// it again.
		swipeRefresh.setRefreshing(true);
		Log.d("app","package="+app.getPackageName());
		Log.d("app","Key="+app.getSignatureHash());
		 String url=app.getServerUrl()+"api/discoverpeople.php";
		 Cache cache= app.getRequestQueue().getCache();
		 cache.invalidate(url,true);
		StringRequest request = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						System.out.println(response);
						swipeRefresh.setRefreshing(false);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A status other than success leaves the old list in place and shows
							// no message.
							if(jsonObject.getString("status").equals("success")){
							    // Cleared before the null check, so a "null" users value leaves
							    // the list empty.
							    users.clear();
								if(jsonObject.getString("users")!=null&&!jsonObject.getString("users").equals("null")){
                                    JSONArray followArray = new JSONArray(jsonObject.getString("users"));
									for (int i = 0; i < followArray.length(); i++) {
										JSONObject object = followArray.getJSONObject(i);
										VideoItem item = new VideoItem();
										item.id = object.getString("id");
										item.title = object.getString("name");
										item.thumbnail = object.getString("custom_username");
										item.description = object.getString("photo_url");
										item.url = object.getString("bio");
										// getInt throws if trusted is missing or not a number.
										// That ends the loop in the catch, and the list then shows
										// only the people added before it.
										item.views = object.getInt("trusted");
										users.add(item);

									}
									userAdapter.notifyDataSetChanged();
								}else{
									userAdapter.notifyDataSetChanged();
									// When the server sends users as JSON null, the emptied list
									// is shown together with a toast.
									Toast.makeText(DiscoverPeopleActivity.this,"No People to follow", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							swipeRefresh.setRefreshing(false);
							// The list was cleared and maybe partly refilled: the adapter must know.
							userAdapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();
						swipeRefresh.setRefreshing(false);
					}
				}) {
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", app.getSignatureHash());
				params.put("package", app.getPackageName());
				// An empty id is sent when no user is logged in, because getSessionUserId defaults to "".
				params.put("id", ""+ app.getSessionUserId());


				return params;
			}
		};
		// Applied before the request is queued; 18 second timeout with Volley's default retries
		// and backoff.
		request.setRetryPolicy(new DefaultRetryPolicy(18000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Queued without cancelling an earlier load. Each answer clears and refills the list, so
		// the list shows whichever answer arrives last.
		app.addToRequestQueue(request);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
        RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.adViewContainer);
        new AdManager(this).showBanner(relativeLayout,"YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", true);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshing = true;
						loadPeople();

					}
				});
		// app must be set before loadPeople runs, because the request reads the url, key and user
		// id through it.
		app = App.instance;
		// Following someone here changes the following feed, which reloads on this result.
		setResult(RESULT_OK);
		getSupportActionBar().setTitle("Discover People");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		recyclerView = (RecyclerView) findViewById(R.id.list);
		GridLayoutManager manager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(manager);
		// The adapter holds the same users list, so changes to that list appear after
		// notifyDataSetChanged.
		userAdapter = new FollowAdapter(users, this);
		recyclerView.setAdapter(userAdapter);

		new LinearSmoothScroller(this) {
			@Override
			public int getVerticalSnapPreference() {
				return SNAP_TO_START;
			}
		};
		loadPeople();

	}

}
