/*
 * Shows a paged feed of videos from api/trending.php in a one-column list with pull-to-refresh.
 * onResume loads the first page once, the adapter's load-more callback asks for the next 22 from
 * offset, and refresh restarts at 0. loadVideos' listener parses each answer, appending videos to
 * items with factory-made entries mixed in, an optional banner at the top and a trailing null
 * entry while more pages may follow. offset, endReached and refreshing carry paging state between
 * calls, and adapter.loading is cleared after each answer.
 */
package app.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.feed.adapter.VideoAdapter;
import app.model.SearchItem;
import app.model.VideoItem2;
import base.feed.FeedItemFactory;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public VideoAdapter adapter;
    /**
     * Holds VideoItem2 entries, a SearchItem banner, FeedItemFactory entries and at most one
     * trailing null; the adapter is built on this same list.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Set by refresh so the next successful answer clears the list before adding page one.
     */
    public boolean refreshing = false;
    /**
     * True once a page returns a video count other than the limit; load-more then does nothing
     * until a refresh resets it.
     */
    public boolean endReached = false;
    /**
     * Number of videos received since the last refresh, used as the next page's start.
     */
    public int offset = 0;
    public FloatingActionButton moveToTopButton;
    /**
     * Records whether the latest response came from the cache, using the markers seen in
     * addMarker.
     */
    public boolean fromCache;
    public App app;
    public boolean loaded = false;
    /**
     * The request returned by the last addPageToRequestQueue call, handed back on the next one.
     */
    public StringRequest pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        app = App.instance;

        moveToTopButton = (FloatingActionButton) view.findViewById(R.id.movetotop);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // SNAP_TO_START here is meant to snap the target row to the start.
        final RecyclerView.SmoothScroller scroller = new androidx.recyclerview.widget.LinearSmoothScroller(getActivity()){
            // snap to start
            @Override protected int getVerticalSnapPreference() { return SNAP_TO_START; }
        };


        recyclerView = (RecyclerView) view.findViewById(R.id.list);



        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);



        // A one-column grid; this manager also runs the scroll-to-top animation.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(manager);

        recyclerView.setHasFixedSize(false);

        adapter = new VideoAdapter(getActivity(), items, recyclerView);

        recyclerView.setAdapter(adapter);


        // Called by the adapter when more rows are wanted, e.g. after a first page of 22, offset
        // is 22 and the next request asks for start=22 limit=22.
        adapter.loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (endReached) {

                    return;
                }


                Log.d("latest", "start=" + offset);
                loadVideos(offset, 22);
            }
        };

        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Scrolls smoothly to row 0 with the snap-to-start scroller built above.
                scroller.setTargetPosition(0);
                manager.startSmoothScroll(scroller);
            }


        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = App.instance;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("trending", "onresume");

        // Only the first resume loads; later ones keep the list as it is.
        if (!loaded) {
            loadVideos(0, 22);
            loaded = true;
        }

    }

    /** Reloads from the first page, as pull-to-refresh does. */
    public void refresh() {
        // offset is reset as well as start=0 being passed, so the page after this refresh
        // continues from the new first page.
        refreshing = true;
        offset = 0;
        loadVideos(0, 22);
    }

    public void loadVideos(final int start, final int limit) {

        Log.d("Latest", "start=" + start + " limit=" + limit);

        // Only first-page loads show the refresh spinner; later pages show none.
        if (start == 0) {
            refreshLayout.setRefreshing(true);
        }

        Log.d("app", "package=" + app.getPackageName());


        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/trending.php");
        // Fully expires any cache entry stored under this URL as its key, as on every load.
        app.getRequestQueue().getCache().invalidate(url, true);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);


                refreshLayout.setRefreshing(false);
                // Any answer, good or not, ends this page's load, so the next scroll may ask again.
                adapter.loading = false;


                try {
                    JSONObject jsonResponse = new JSONObject(response);


                    String status = jsonResponse.getString("status");

                    if (status.equals("success")) {


                        // The old list is dropped only once the new first page answers with
                        // success, so a failed refresh keeps the old items.
                        if (refreshing) {
                            items.clear();
                            refreshing = false;
                            endReached = false;
                        }


                        // The ad_link value becomes the banner's title and ad_image its image. Both
                        // must be non-empty, and the banner is only added when the list is empty,
                        // so it sits at the top of the first page.
                        String adLink = jsonResponse.optString("ad_link", "");
                        String adImage = jsonResponse.optString("ad_image", "");

                        if (!adLink.isEmpty() && !adImage.isEmpty()) {

                            if (items.size() == 0) {

                                SearchItem searchItem = new SearchItem();
                                searchItem.title = adLink;
                                searchItem.imageUrl = adImage;
                                items.add(searchItem);

                            }

                        }

                        // A missing "videos" key throws and lands in the catch; the literal text
                        // "null" takes the else branch, which only removes the trailing null.
                        if (jsonResponse.getString("videos") != null && !jsonResponse.getString("videos").equals("null")) {




                            if (items.size() > 0) {

                                // Drops the previous page's trailing null so the new videos follow
                                // the last real item.
                                if (items.get(items.size() - 1) == null) {
                                    items.remove(items.size() - 1);
                                }

                            }

                            // videos
                            JSONArray videoArray = new JSONArray(jsonResponse.getString("videos"));

                            // A short page ends paging, e.g. 15 videos against a limit of 22;
                            // exactly 22 keeps it open.
                            if (videoArray.length() != limit) {
                                endReached = true;
                            }

                            // offset counts only videos, not the banner, factory entries or
                            // trailing null.
                            offset += videoArray.length();

                            for (int i = 0; i < videoArray.length(); i++) {
                                JSONObject data = videoArray.getJSONObject(i);
                                VideoItem2 item = new VideoItem2();
                                item.id = data.getInt("id");
                                item.title = data.getString("title");

                                item.videoUrl = data.getString("video_url");
                                item.videoThumb = data.getString("video_thumb");

                                item.uploadedBy = data.getString("uploaded_by");
                                item.downloads = data.getInt("downloads");


                                item.name = data.getString("name");
                                item.categoryName = data.getString("cname");
                                // cid, trusted and custom_username are read with getInt and
                                // getString, so a video missing any of them aborts the page just
                                // as a missing title would.
                                int category_id = data.getInt("cid");


                                item.photoUrl = data.getString("photo_url");

                                int trusted_status = data.getInt("trusted");
                                String custom_username = data.getString("custom_username");

                                item.comments = data.getInt("comments");


                                items.add(item);


                                // Extra entries follow the 4th, 11th and 21st video of each page,
                                // so a full page of 22 gets three: the 4th and 21st get
                                // create(activity, true, false), the 11th create(activity, false,
                                // true). None are added while the fragment has no activity.
                                if (i > 0 && getActivity() != null) {

                                    if (i == 3) {
                                        items.add(FeedItemFactory.create(getActivity(), true, false));
                                    } else if (i == 10) {
                                        items.add(FeedItemFactory.create(getActivity(), false, true));
                                    } else if (i == 20) {
                                        items.add(FeedItemFactory.create(getActivity(), true, false));
                                    }

                                }

                            }


                            // trailing null entry is removed again before the next page is added
                            if (!endReached) {
                                // The trailing null marks that another page may follow.
                                items.add(null);
                            }


                            adapter.notifyDataSetChanged();

                        } else {

                            if (items.size() > 0) {

                                if (items.get(items.size() - 1) == null) {
                                    items.remove(items.size() - 1);
                                }

                            }

                            adapter.notifyDataSetChanged();
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();


                    refreshLayout.setRefreshing(false);
                    // Shows what was added of a broken page.
                    adapter.notifyDataSetChanged();


                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list, offset and endReached stay as they were; refreshing also stays set, so
                // the next success still clears the list.
                error.printStackTrace();


                refreshLayout.setRefreshing(false);
                // A failed page lets the next scroll ask for it again.
                adapter.loading = false;


            }
        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {

                    fromCache = false;

                }

                if (tag.equals("cache-hit")) {

                    fromCache = true;

                }

            }

            @Override
            public Map<String, String> getParams() {
                // Form body: start and limit as decimal text, e.g. "0" and "22", plus the app's
                // chosen languages, version and session user id alongside key and package.
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());

                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("language", app.getLanguages());
                params.put("version",""+app.getVersion());
                params.put("userid", app.getSessionUserId());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The previous pending request and whether this is a first page are passed to App, and its
        // result is kept as pendingRequest.
        pendingRequest = app.addPageToRequestQueue(pendingRequest, stringRequest, start == 0);


    }

}
