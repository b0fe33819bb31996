/*
 * Lists the followers or the followed users of one user, fetched a page at a time by POST.
 * loadUsers sends start and limit with the signature hash, package, shown user id and session user
 * id; its answer appends users to the list UserListAdapter shows, and loadedCount, the footer and
 * the adapter's loading flag together decide whether scrolling asks for the next page.
 */
package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.feed.LoadMoreListener;
import app.feed.adapter.UserListAdapter;
import app.model.VideoItem;
import app.util.UrlBuilder;

/**
 * The followers (extra "followers" true) or the followed users of the user in extra "userid",
 * a page at a time through UserListAdapter; a null entry at the end is the "more to load" row.
 */
public class FollowersActivity extends AppCompatActivity {
    public App app;
    public String userId;
    public boolean followers;
    /**
     * Each user is held in a VideoItem whose fields carry user data; loadUsers shows the mapping.
     */
    public ArrayList<VideoItem> users = new ArrayList<>();
    public UserListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Users received so far; it is the start offset sent with the next page.
     */
    public int loadedCount = 0;
    public int pageLimit = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        app = App.instance;
        // Without the extra the screen shows followers.
        followers = getIntent().getBooleanExtra("followers", true);
        userId = getIntent().getStringExtra("userid");
        getSupportActionBar().setTitle(followers ? "Followers" : "Following");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserListAdapter(users, this, recyclerView);
        adapter.loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadUsers(loadedCount);
            }
        };
        recyclerView.setAdapter(adapter);
        // The first page starts at offset 0; later pages come from onLoadMore with loadedCount.
        loadUsers(0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void loadUsers(final int start) {
        // Set before the request so scrolling asks for nothing more while this page is in flight.
        adapter.loading = true;
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), followers ? "api/followers.php" : "api/following.php");
        // Expires any cached answer for this URL so each page is fetched from the server.
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UrlBuilder.log("response=", response, "followers");
                try {
                    JSONObject obj = new JSONObject(response);
                    // The previous page's footer is removed before new rows are appended, so a new
                    // footer lands after the new users.
                    if (!users.isEmpty() && users.get(users.size() - 1) == null) {
                        users.remove(users.size() - 1);
                    }
                    // The server's users value may be the text "null", which is handled like an
                    // empty page.
                    if (obj.getString("status").equals("success") && !obj.getString("users").equals("null")) {
                        JSONArray array = new JSONArray(obj.getString("users"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VideoItem item = new VideoItem();
                            item.id = object.getString("id");
                            // Field mapping: title holds the name, thumbnail the custom username,
                            // description the photo URL, url the bio, views the trusted flag, and
                            // selected whether the session user follows this one.
                            item.title = object.getString("name");
                            item.thumbnail = object.getString("custom_username");
                            item.description = object.getString("photo_url");
                            item.url = object.getString("bio");
                            item.views = object.getInt("trusted");
                            item.selected = object.optBoolean("follow", false);
                            users.add(item);
                        }
                        loadedCount += array.length();
                        // A full page may have more behind it: show the footer and rearm paging.
                        if (array.length() == pageLimit) {
                            users.add(null);
                            adapter.loading = false;
                        }
                    } else if (users.isEmpty()) {
                        Toast.makeText(FollowersActivity.this, followers ? "No followers" : "Not following anyone", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Clearing loading lets the next scroll near the end retry with the same start
                // offset, since loadedCount is unchanged.
                adapter.loading = false;
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("id", userId);
                // id is the user whose list is shown; userid is the signed-in user.
                params.put("userid", app.getSessionUserId());
                params.put("start", "" + start);
                params.put("limit", "" + pageLimit);
                return params;
            }
        };
        app.addToRequestQueue(request);
    }
}
