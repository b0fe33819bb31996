/*
 * Shows one user's profile screen: it fetches the profile details, counts and follow state from
 * the server, then pages that user's videos into a list as the scroll view reaches its bottom.
 * loadProfile fills the header, sets resetList and asks loadVideos for the first page, so that
 * page replaces whatever the list held before. Later pages use loadedCount as the offset and
 * loadingMore to hold back repeat requests. The header button acts as Edit Profile on the session
 * user's own profile, as a login prompt when logged out, and as a follow toggle otherwise;
 * toggleFollow and checkFollowing set its label through setFollowButton. Every request goes
 * through the app's shared Volley queue, whose callbacks change these views and fields on the main
 * thread.
 */
package com.renlerel.dp.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.adapter.ProfileAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.feed.AdManager;
import app.model.VideoItem2;
import app.util.UrlBuilder;

public class UserProfileActivity extends AppCompatActivity {
    public App app;
    /**
     * Holds VideoItem2 entries in server order, plus at most one trailing null that marks the
     * load-more placeholder; the adapter is given this same list, so every change must be followed
     * by an adapter notify.
     */
    public ArrayList<Object> videos = new ArrayList<>();
    public ProfileAdapter adapter;
    public LinearLayout profileLayout;
    public RelativeLayout loadingLayout;
    public ProgressBar progressBar;

    public TextView nameText, usernameText, photosText, followingText, followersText, downloadsText, editProfileButton, bioText, uploadButton;
    public RecyclerView recyclerView;
    public ImageView profilePic;

    public String userId;
    
    public NestedScrollView nestedScroll;
    /**
     * True while a page request is in flight, and also after a short page has marked the end of
     * the list; the scroll listener only sends a request while this is false.
     */
    public boolean loadingMore = false;
    /**
     * Offset of the next page: it is reset to 0 by loadProfile and grows by the size of each page
     * received, so two full pages of 26 give 52.
     */
    public int loadedCount = 0;
    public int pageLimit = 26;
    /**
     * Set by loadProfile so that the next successful page clears the list first instead of
     * appending to it.
     */
    public boolean resetList = false;
    public AdManager adManager;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout followersLayout, followingLayout;
    public boolean profileLoaded;
    /**
     * Raw follower number from the last profile load, kept because the label may hold a shortened
     * form that cannot be counted up or down.
     */
    public int followerCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(app.isLoggedIn() && resultCode == Activity.RESULT_OK && requestCode == 1){
            refreshFollowButton();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 4){
            loadProfile();
        }
        else if(resultCode == Activity.RESULT_OK && requestCode == 3){
            loadProfile();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);
        app = App.instance;

        RelativeLayout adLayout = findViewById(R.id.adViewContainer);
        // The banner goes into its container at once, and the interstitial is loaded now so that a
        // later follow tap can show it if it is ready.
        adManager = new AdManager(this);

        adManager.showBanner(adLayout, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", "YOUR_ADMOB_BANNER_AD_UNIT_ID", true);
        adManager.showInterstitial("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", true, new AdManager.AdCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });
        getSupportActionBar().setTitle("User Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The "userid" extra must be present, because userId.equals is called on it a few lines
        // below while the adapter is built.
        userId  = getIntent().getStringExtra("userid");

      profileLayout = (LinearLayout)findViewById(R.id.profile_layout);
      loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
      progressBar = (ProgressBar)findViewById(R.id.progress);
      nameText = (TextView)findViewById(R.id.name);
      usernameText = (TextView)findViewById(R.id.username);
      photosText = (TextView)findViewById(R.id.photos);
      followingText = (TextView)findViewById(R.id.following);
      followersText = (TextView)findViewById(R.id.followers);
      downloadsText = (TextView)findViewById(R.id.downloads);
      editProfileButton = (TextView)findViewById(R.id.edit_profile);
      uploadButton = (TextView)findViewById(R.id.upload);
      bioText = (TextView)findViewById(R.id.bio);
      recyclerView = (RecyclerView)findViewById(R.id.list);
      profilePic = (ImageView)findViewById(R.id.profile_pic);
      
      nestedScroll = findViewById(R.id.nested_scroll);

        followersLayout = (LinearLayout)findViewById(R.id.followers_layout);
        followingLayout = (LinearLayout)findViewById(R.id.following_layout);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        // The last argument tells the adapter whether this is the session user's own profile.
        adapter = new ProfileAdapter(this, videos, recyclerView, true, userId.equals(app.getSessionUserId()));
        recyclerView.setAdapter(adapter);


        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the bottom is reached while scrolling down
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY plus the viewport height covers the
                    // content height: with content 3000 px tall and a 1800 px viewport, this fires
                    // from scrollY 1200 onward, and only while scrolling down.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {


                        // loadingMore is set while a page is on its way, so scrolling at the
                        // bottom does not send the same offset again before loadedCount advances.
                        if(!loadingMore) {
                            loadingMore = true;
                            loadVideos(loadedCount, pageLimit);
                        }



                    }
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);

        // SWIPE TO REFRESH LISTENER
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh works once the profile is showing, or after a failed load has stopped
                // the spinner; while a load is running the pull does nothing.
                if(profileLayout.isShown() || !progressBar.isShown()){
                    profileLoaded = false;
                    loadProfile();
                }
                // The spinner is hidden at once instead of waiting for the reload, also when the
                // pull does nothing; loadProfile shows its own loading layout.
                swipeRefresh.setRefreshing(false);

            }
        });
      // Starts the first load; it shows the loading layout right away, and the follow button is
      // set later from the reply.
      loadProfile();

      // The upload button only appears on the session user's own profile.
      if(app.getSessionUserId().equals(userId)){
          uploadButton.setVisibility(View.VISIBLE);
      }
      else{
          uploadButton.setVisibility(View.GONE);
      }

      editProfileButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
           // The same button has three roles, chosen on each tap rather than fixed at creation, so
           // a login in between changes what the next tap does.
           if(!app.isLoggedIn()){
               Intent loginIntent = new Intent(UserProfileActivity.this, LoginActivity.class);
               startActivityForResult(loginIntent, 1);
           }
           else{
               if(userId.equals(app.getSessionUserId())){
                   Intent editProfileIntent = new Intent(UserProfileActivity.this, EditProfileActivity.class);
                   startActivityForResult(editProfileIntent, 4);
               }
               else{

                 // The interstitial is shown only if it has already loaded, and the follow request
                 // is sent either way.
                 if(adManager.isInterstitialLoaded()){
                     adManager.showLoadedInterstitial();
                 }
                   toggleFollow();
               }
           }
          }
      });

      followersLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The follower and following lists open only for a logged-in session; otherwise the
              // tap does nothing. The "followers" extra picks which of the two lists opens.
              if(app.isLoggedIn()){
                  Intent followIntent =  new Intent(UserProfileActivity.this, FollowersActivity.class);
                  followIntent.putExtra("followers", true);
                  followIntent.putExtra("userid", userId);
                  startActivity(followIntent);
              }
          }
      });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(app.isLoggedIn()){
                    Intent followIntent =  new Intent(UserProfileActivity.this, FollowersActivity.class);
                    followIntent.putExtra("followers", false);
                    followIntent.putExtra("userid", userId);
                    startActivity(followIntent);
                }
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent uploadIntent = new Intent(UserProfileActivity.this, UploadActivity.class);
                startActivityForResult(uploadIntent, 3);
            }
        });



        Bundle params = new Bundle();
        params.putString("profile_id", userId);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen the same way the system back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends no follow or unfollow direction, only the two ids, and the server's "follow" flag in
     * the reply sets the new label and count.
     */
    public void toggleFollow(){

        // Disabled until the reply or the error arrives, so repeated taps cannot queue several
        // toggles.
        editProfileButton.setEnabled(false);
        Log.d("app", "package=" + app.getPackageName());
        final StringBuilder url = new StringBuilder();

        String requestUrl = UrlBuilder.buildUrl(app, url, "api/followunfollow.php");
        // Expires any cache entry under this URL before sending, so the reply is fetched from the
        // network.
        app.getRequestQueue().getCache().invalidate(requestUrl, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                // Re-enabled before parsing, so a malformed reply still leaves the button usable.
                editProfileButton.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(response);


                    if (obj.getString("status").equals("success")) {

                        boolean follow = obj.optBoolean("follow", false);
                        setFollowButton(follow);

                        // Counts from the number the profile gave, not from the label, which may
                        // hold a suffixed value such as "1.2k".
                        int followersCount = followerCount;

                        // Worked example: with followerCount 1200, a reply with follow true gives
                        // 1201 and the label "1.2k"; an unfollow at 0 stays at 0 rather than going
                        // negative.
                        if(follow){
                            followersCount++;
                        }
                        else{
                            followersCount--;
                            if(followersCount < 0){
                                followersCount = 0;
                            }
                        }

                        followerCount = followersCount;
                        followersText.setText(formatCount(followersCount, followersCount));


                    } else {
                        // A "logout" status ends the local session; refreshFollowButton then
                        // relabels the button "Login to follow", so the next tap opens the login
                        // screen.
                        if (obj.getString("status").equals("logout")) {
                            // called logout here
                            app.logout();
                            Toast.makeText(getApplicationContext(), "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                            refreshFollowButton();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                editProfileButton.setEnabled(true);


            }
        }) {
            @Override
            public void addMarker(String s) {
                super.addMarker(s);
                if(s.equals("network-http-complete")){

                }
                else if(s.equals("cache-hit")){

                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form fields of the POST; the "" + prefix turns a null id into the text
                // "null" instead of failing.
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("userid", "" + app.getSessionUserId());
                params.put("profile_id", "" + userId);
                params.put("accessToken", app.getAccessToken());
                return params;
            }


        };

        // Set before the request is queued; 20 * 900 gives an 18000 ms initial timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 900,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
        app.addToRequestQueue(stringRequest);

    }

    /**
     * Asks the server whether the session user follows this profile. A non-success status or a
     * malformed reply leaves the button hidden.
     */
    public void checkFollowing(){
        // Hidden until the server reports the follow state; setFollowButton makes it visible
        // again. A network error shows it with its last label, so a tap can still follow.
        editProfileButton.setVisibility(View.GONE);
        Log.d("app", "package=" + app.getPackageName());
        final StringBuilder url = new StringBuilder();

        // Expires any cache entry under this URL before sending.
        String requestUrl = UrlBuilder.buildUrl(app, url, "api/following_status.php");
        app.getRequestQueue().getCache().invalidate(requestUrl, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equals("success")) {
                        boolean follow = obj.optBoolean("follow", false);
                        setFollowButton(follow);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                editProfileButton.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            public void addMarker(String s) {
                super.addMarker(s);
                if(s.equals("network-http-complete")){

                }
                else if(s.equals("cache-hit")){

                }
            }

            @Override
            public Map<String, String> getParams() {
                // Unlike toggleFollow, this request sends no access token, only the key, package
                // and the two ids.
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("userid", "" + app.getSessionUserId());
                params.put("profile_id", "" + userId);
                return params;
            }


        };

        // Same policy as the other requests: an 18000 ms initial timeout with Volley's default
        // retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 900,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
        app.addToRequestQueue(stringRequest);

    }

    /**
     * Loads the header for userId. A success shows the profile layout and starts the first video
     * page. Every failure path hides only the progress bar and leaves the loading layout in place;
     * that state is what lets a pull-to-refresh retry.
     */
    public void loadProfile(){

        final StringBuilder url = new StringBuilder();
        String requestUrl = UrlBuilder.buildUrl(app, url, "api/userprofile.php");
        // Expires any cache entry under this URL before sending.
        app.getRequestQueue().getCache().invalidate(requestUrl, true);
        StringRequest latestRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               UrlBuilder.log("response=", response, "login");
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("success")) {
                        // "details" holds a JSON array as text; it is parsed a second time, and
                        // only its first element is used.
                        JSONArray profile = new JSONArray(obj.getString("details"));
                        if(profile.length() >= 1){
                            JSONObject user = profile.getJSONObject(0);
                            bioText.setText(user.getString("bio"));

                            // A "trusted" value of 0 clears the right-hand drawable; any other
                            // value shows the verified icon beside the name.
                            if(user.getInt("trusted") == 0){
                                nameText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                            }
                            else{
                                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
                            }

                            nameText.setText(user.getString("name"));
                            usernameText.setText("@" + user.getString("custom_username"));

                            Glide.with(UserProfileActivity.this).load(user.getString("photo_url"))
                                    .placeholder(R.drawable.icon_profile_pic)
                                    .error(R.drawable.icon_profile_pic)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(profilePic);

                            // An empty bio hides its view so that no blank row is left in the
                            // header.
                            if(user.getString("bio").isEmpty()){
                                bioText.setVisibility(View.GONE);
                            }
                            else{
                                bioText.setVisibility(View.VISIBLE);
                            }

                            // On the session user's own profile, the fresh details are copied into
                            // the app's stored session as well, so other screens see the edits
                            // that came back from EditProfileActivity.
                            if(app.getSessionUserId().equals(userId)){
                                app.setUsername(user.getString("custom_username"));
                                app.setName(user.getString("name"));
                                app.setPhoto(user.getString("photo_url"));
                                app.setTrusted(user.getInt("trusted"));
                                app.setBio(user.getString("bio"));
                                app.setFacebook(user.getString("facebook"));
                                app.setTiktok(user.getString("tiktok"));
                                app.setInstagram(user.getString("instagram"));
                                app.setYoutube(user.getString("youtube"));
                            }



                            // The counts and the follow flag sit at the top level of the reply,
                            // not inside the user object.
                            int following = obj.getInt("following");
                            int followers = obj.getInt("followers");
                            // Kept so that toggleFollow can adjust it without parsing the
                            // displayed label.
                            followerCount = followers;
                            int downloads = obj.getInt("downloads");
                            int videos = obj.getInt("videos");

                            photosText.setText(videos + " Videos");
                            followersText.setText(formatCount(followers, followers));
                            followingText.setText(formatCount(following, following));
                            downloadsText.setText(formatCount(downloads, downloads));

                            loadingLayout.setVisibility(View.INVISIBLE);
                            profileLayout.setVisibility(View.VISIBLE);
                            profileLoaded = true;


                            // The first page must replace the old list, and loadVideos clears it
                            // only when resetList is set; a reload after an upload therefore shows
                            // the new video instead of duplicates.
                            resetList = true;
                            loadedCount = 0;
                            loadVideos(0, pageLimit);

                            // A logged-in session takes the follow state from this same reply;
                            // without a session, refreshFollowButton shows the login prompt.
                            if(app.isLoggedIn()){
                                setFollowButton(obj.getBoolean("follow"));
                            }
                            else{
                                refreshFollowButton();
                            }

                        }
                        else{
                            Toast.makeText(UserProfileActivity.this, "Unable to get Profile", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }
                    else{
                        Toast.makeText(UserProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("main", "error=" + error);
                Toast.makeText(UserProfileActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        })
        {

            @Override
            public Map<String, String>  getParams() {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("profile_id", userId);
                params.put("user_id", app.getSessionUserId());
                params.put("accessToken", app.getAccessToken());
                return params;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return super.parseNetworkResponse(response);

                }

            }
        };


        app.addToRequestQueue(latestRequest);
        // These views change after the request is queued, which is safe because Volley delivers
        // responses on the main thread only after this method has returned.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        profileLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the button without a stored follow state. The own profile gets "Edit Profile" and keeps
     * its current visibility; a logged-out visitor gets "Login to follow"; a logged-in visitor
     * triggers checkFollowing, which hides the button until the server answers.
     */
    public void refreshFollowButton(){
        if(app.getSessionUserId().equalsIgnoreCase(userId)){
            editProfileButton.setText("Edit Profile");
        }
        else{
            editProfileButton.setVisibility(View.VISIBLE);
            if(!app.isLoggedIn()){
                editProfileButton.setText("Login to follow");
                editProfileButton.setTag("login");
            }
            else{
                if(app.getSessionUserId().equalsIgnoreCase(userId)){
                    editProfileButton.setText("Edit Profile");
                }
                else{
                    checkFollowing();
                }
            }
        }

    }





    /**
     * Fetches videos start to start + limit - 1 of this user. It appends them to the shared list,
     * or replaces the list when resetList is set, and keeps a trailing null placeholder only while
     * more pages may follow.
     */
    public void loadVideos(final int start, final int limit){
        Log.d("Latest", "start=" + start + " limit=" + limit);
        Log.d("app", "package=" + app.getPackageName());
        final StringBuilder url = new StringBuilder();


        String requestUrl = UrlBuilder.buildUrl(app, url, "api/uservideos.php");
        // Expires any cache entry under this URL before sending, so a reload after an upload sees
        // the new video.
        app.getRequestQueue().getCache().invalidate(requestUrl, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString("status").equals("success")) {


                        // Clearing here rather than in loadProfile keeps the old videos visible
                        // until the new first page has arrived.
                        if(resetList){
                            videos.clear();
                            resetList = false;
                            loadingMore = false;
                        }

                        // a null entry at the end of the list is the load-more placeholder
                        if (obj.getString("videos") == null || obj.getString("videos").equals("null")) {

                                if (videos.size() > 0) {
                                    if (videos.get(videos.size() - 1) == null) {
                                        videos.remove(videos.size() - 1);
                                    }
                                }

                                adapter.notifyDataSetChanged();

                        } else {
                            // The old placeholder is taken off before the new items are appended,
                            // so that the placeholder, if one is added back, stays last.
                            if (videos.size() > 0) {
                                if (videos.get(videos.size() - 1) == null) {
                                    videos.remove(videos.size() - 1);

                                }
                            }


                            JSONArray results = new JSONArray(obj.getString("videos"));
                            // A page shorter or longer than the requested limit is taken as the
                            // last one; loadingMore then stays true, so the scroll listener never
                            // asks for another page. After a full page it may ask again.
                            loadingMore = results.length() != limit;
                            // Example with pageLimit 26: a full first page sets loadedCount to 26
                            // and leaves loadingMore false, so the next scroll asks for start 26;
                            // a page of 10 then sets it to 36 and ends paging.
                            loadedCount += results.length();
                            for(int i = 0; i < results.length(); i++){
                                JSONObject result = results.getJSONObject(i);

                                VideoItem2 video = new VideoItem2();
                                video.id = result.getInt("id");

                                video.title = result.getString("title");
                                video.videoUrl = result.getString("video_url");
                                video.videoThumb = result.getString("video_thumb");
                                video.uploadedBy = result.getString("uploaded_by");
                                video.downloads = result.getInt("downloads");
                                video.name = result.getString("name");
                                video.categoryName = result.getString("cname");
                                result.getInt("cid");
                                video.photoUrl = result.getString("photo_url");
                                result.getInt("trusted");
                                result.getString("custom_username");
                                video.comments = result.getInt("comments");
                                videos.add(video);



                            }




                            // The placeholder is added back only after a full page, since only
                            // then may more videos follow.
                            if(!loadingMore){
                                videos.add(null);
                            }




                            adapter.resetLoading();


                            // Notified once after the whole page is added, rather than once per
                            // item.
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A broken page lets the next scroll ask again.
                    loadingMore = false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed page lets the next scroll ask again.
                loadingMore = false;
            }
        }) {
            @Override
            public void addMarker(String s) {
                super.addMarker(s);
            }

            @Override
            public Map<String, String> getParams() {
                // Paging is by offset: "start" is the number already loaded and "limit" the page
                // size.
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("version", "" + app.getVersion());
                params.put("id", userId);
                return params;
            }


        };

        // An 18000 ms initial timeout, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 900,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
        app.addToRequestQueue(stringRequest);
    }

    /**
     * Always makes the button visible. On the own profile the label is "Edit Profile" whatever
     * follow says. Otherwise "Following" or "Follow" is shown, with a matching tag, but
     * toggleFollow decides nothing from either.
     */
    public void setFollowButton(boolean follow){
        editProfileButton.setVisibility(View.VISIBLE);
        if(app.getSessionUserId().equalsIgnoreCase(userId)){
            editProfileButton.setText("Edit Profile");
        }
        else{
            if(follow){
                editProfileButton.setText("Following");
                editProfileButton.setTag("unfollow");
            }
            else{
                editProfileButton.setText("Follow");
                editProfileButton.setTag("follow");
            }
        }

    }

    /**
     * Shortens a count into groups of three digits with a letter suffix; count is the text used if
     * that fails.
     */
    public String formatCount(double value, int count) {
        Log.d("format", "value=" + value);
        String output = "";
        try {


            DecimalFormat decimalFormat = new DecimalFormat("#,###.#");
            // The base-10 exponent picks the group. Worked example: 1234 gives power 3, which
            // divides it by 1000 to 1.234, formats to "1.2" and adds 'k', giving "1.2k". 12345
            // gives power 4, still the 'k' group, so 12.345 becomes "12.3k".
            int power = (int)StrictMath.log10(value);
            value = value / Math.pow(10.0, power / 3 * 3);
            // Index 0 of the suffix string is a space, so values under 1000 come out with a
            // trailing space, such as "5 ". Powers 6 to 8 take 'm' and 9 takes 'b'.
            output = decimalFormat.format(value) + " kmbt".charAt(power / 3);

            // Longer results lose their decimal part: "12.3k" has five characters and becomes
            // "12k", while "1.2k" keeps its decimal.
            if(output.length() > 4){
                output = output.replaceAll("\\.[0-9]+", "");
            }

        } catch (Exception e) {
            // A value of 0 makes log10 negative infinity, so the cast gives the smallest int and
            // charAt gets a negative index and throws; the fallback then returns "0".
            e.printStackTrace();
            output = count + "";
        }
        return output;

    }
}
