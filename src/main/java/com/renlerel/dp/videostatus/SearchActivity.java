/*
 * Searches videos by keyword and shows the results as an endlessly scrolling list, 22 videos per
 * page. A search from the text field or a swipe refresh sets resetPending and offset 0, and the
 * adapter's load-more callback asks for the page at offset; all three go through loadVideos. Its
 * response listener updates the videos list the adapter shows: old results are dropped when
 * resetPending is set, the trailing null is removed, and the page's items are appended with a few
 * FeedItemFactory rows mixed in. Offset then advances, and endReached is set when a page comes
 * back short.
 */
package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.UrlBuilder;
import app.feed.adapter.VideoAdapter;
import app.model.VideoItem2;
import app.feed.LoadMoreListener;

import androidx.appcompat.app.AppCompatActivity;
import base.feed.FeedItemFactory;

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

public class SearchActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * Shared with VideoAdapter. It holds VideoItem2 entries, the rows FeedItemFactory returns and,
     * while more pages are expected, one trailing null.
     */
    public ArrayList<Object> videos = new ArrayList<>();
    /**
     * resetPending makes the next successful response replace the list instead of extending it, so
     * old results stay visible until the new first page arrives. endReached stops load-more once a
     * page came back shorter than asked.
     */
    public boolean resetPending = false, endReached = false;
    public App app;
    /**
     * Counts only videos received from the server, not inserted rows, and is sent as start for the
     * next page.
     */
    public int offset = 0;
    public EditText searchInput;
    public String keyword = "";
    /**
     * Set by addMarker from the request's markers; the last marker seen decides it.
     */
    public boolean fromCache;
    public SwipeRefreshLayout refreshLayout;
    public StringRequest pendingRequest;

    public void loadVideos(final int start, final int limit) {

        Log.d("Latest", "start=" + start + " limit=" + limit);
        // The spinner is shown for every page, including load-more pages.
        refreshLayout.setRefreshing(true);
        Log.d("app", "package=" + app.getPackageName());
        Log.d("app", "Key=" + app.getSignatureHash());

        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/search.php");

        app.getRequestQueue().getCache().invalidate(url, true);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println(response);
                // When the last marker was a cache hit, the spinner is left running.
                if (!fromCache) {
                    refreshLayout.setRefreshing(false);
                }
                // Any answer, good or not, ends this page's load, so the next scroll may ask again.
                adapter.loading = false;
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        if (resetPending) {
                            videos.clear();
                            resetPending = false;
                            endReached = false;
                        }
                        // org.json gives a JSON null as the text "null", which is what this
                        // catches. The list then gets no new items, shows a "No Videos" toast only
                        // when it is empty, and loses its trailing null.
                        if (jObj.getString("videos") == null || jObj.getString("videos").equals("null")) {
                            if (videos.size() == 0) {
                                Toast.makeText(SearchActivity.this, "No Videos", Toast.LENGTH_SHORT).show();
                            }
                            if (videos.size() > 0) {
                                if (videos.get(videos.size() - 1) == null) {
                                    videos.remove(videos.size() - 1);
                                }
                            }

                            adapter.notifyDataSetChanged();

                        } else {

                            // The null appended by the previous page is removed first, so the
                            // marker ends up after the new items rather than among them.
                            if (videos.size() > 0) {
                                if (videos.get(videos.size() - 1) == null) {
                                    videos.remove(videos.size() - 1);
                                }
                            }


                            // getString returns the array as JSON text, which is parsed again
                            // here.
                            JSONArray json = new JSONArray(jObj.getString("videos"));
                            // With limit 22, a page of 15 videos sets endReached and moves offset
                            // by 15; a page of exactly 22 keeps paging.
                            if (json.length() != limit) {
                                endReached = true;
                            }
                            offset = offset + json.length();

                            // A full page of 22 videos adds 22 items, 3 inserted rows and the
                            // trailing null, 26 entries in all; a page of 5 adds only the row
                            // after its 2nd item and no null.
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject video = json.getJSONObject(i);

                                VideoItem2 item = new VideoItem2();

                                // Each of these fields must exist with the right type. A missing
                                // one throws, the page stops part way, and the items added so far
                                // stay in the list and are shown by the catch.
                                item.id = video.getInt("id");
                                item.title = video.getString("title");
                                item.videoUrl = video.getString("video_url");
                                item.videoThumb = video.getString("video_thumb");
                                item.uploadedBy = video.getString("uploaded_by");
                                item.downloads= video.getInt("downloads");
                                item.name = video.getString("name");
                                item.categoryName = video.getString("cname");
                                int cid = video.getInt("cid");
                                item.photoUrl = video.getString("photo_url");
                                int trusted = video.getInt("trusted");
                                String customUsername = video.getString("custom_username");

                                item.comments = video.getInt("comments");

                                videos.add(item);

                                // Extra rows from FeedItemFactory.create are inserted after the 2nd, 7th and 16th
                                // item of each page, so they are placed relative to the page, not
                                // the whole list.
                                if (i == 1) {
                                    videos.add(FeedItemFactory.create(SearchActivity.this, true, false));
                                } else if (i == 6) {
                                    videos.add(FeedItemFactory.create(SearchActivity.this, false, true));
                                } else if (i == 15) {
                                    videos.add(FeedItemFactory.create(SearchActivity.this, true, false));
                                }
                            }
                            // The null stays last while more pages are expected and is removed
                            // again at the start of the next successful page.
                            if (!endReached) {
                                videos.add(null);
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
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        err.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        // A failed page lets the next scroll ask for it again.
                        adapter.loading = false;


                    }
                }) {

            // Volley reports request events by name; "cache-hit" and "network-http-complete" set
            // fromCache, which onResponse reads.
            @Override
            public void addMarker(String name) {
                super.addMarker(name);
                if (name.equals("network-http-complete")) {
                    fromCache = false;
                }
                if (name.equals("cache-hit")) {
                    fromCache = true;
                }
            }

            // Volley calls this when building the POST body, so keyword is read then, not when
            // loadVideos was called; start and limit are the loadVideos arguments.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("keyword", keyword);
                params.put("version", "" + app.getVersion());
                params.put("userid", app.getSessionUserId());
                return params;
            }

        };
        // 18 second timeout and 1 retry
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue; a new search or a refresh cancels a page still on its
        // way.
        pendingRequest = app.addPageToRequestQueue(pendingRequest, jsonObjReq, start == 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        app = App.instance;
        getSupportActionBar().setTitle("Search Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // An empty keyword clears the list and stops the
                                                   // spinner without sending a request.
                                                   if (keyword.isEmpty()) {
                                                       videos.clear();
                                                       adapter.notifyDataSetChanged();
                                                       refreshLayout.setRefreshing(false);
                                                       return;
                                                   }
                                                   // Offset is reset here, but the list itself is
                                                   // cleared only when the response comes in.
                                                   resetPending = true;
                                                   offset = 0;
                                                   loadVideos(0, 22);
                                               }
                                           }
        );
        new androidx.recyclerview.widget.LinearSmoothScroller(this) {
            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        recyclerView = (RecyclerView) findViewById(R.id.list);
        searchInput = (EditText) findViewById(R.id.search_edit);

        // A grid with one column, so each item takes a full row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter keeps this same list, so every change in the listeners is followed by
        // notifyDataSetChanged.
        adapter = new VideoAdapter(this, videos, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a short page no further request is made; a new search or refresh clears
                // endReached when its first page succeeds.
                if (endReached) {
                    return;
                }
                Log.d("latest", UrlBuilder.start("start=").append(offset).toString());
                // offset already counts every video received, so the next page starts right after
                // them; after two full pages, for example, it is 44.
                loadVideos(offset, 22);


            }
        };

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search with the trimmed text. An empty text clears
                // the list and returns false, so the event is not consumed.
                keyword = searchInput.getText().toString().trim();
                if (keyword.isEmpty()) {
                    videos.clear();
                    adapter.notifyDataSetChanged();
                    return false;
                }
                resetPending = true;
                offset = 0;
                loadVideos(0, 22);
                // Hides the soft keyboard once a search is sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                return true;
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
