/*
 * Handles an incoming link: it takes the text after the first "=" in the intent's data URI,
 * Base64-decodes it, and passes it to DeepLinkTask. The task loads language ids into the shared
 * App object, then calls loadVideoDetails for a non-empty id, or opens MainActivity directly for
 * an empty one. loadVideoDetails posts the id to api/videodetails.php. On a matching video it
 * stores the first result as the current video and starts MainActivity with the deeplink extra;
 * every other outcome starts MainActivity plainly. Token fetching and upload work as in
 * SplashActivity.
 */
package com.renlerel.dp.videostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.feed.Base64Util;
import app.feed.DataAdapter;
import app.model.VideoItem2;
import app.util.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome activity
 * */
public class SplashActivity2 extends AppCompatActivity {
    /**
     * Set from App.instance in onCreate, before the task, the listeners or the requests that use
     * it are created.
     */
    public App app;

    /**
     * Runs the same language-id loading as SplashActivity.LoadTask, but onPostExecute branches on
     * the decoded id.
     */
    public class DeepLinkTask extends AsyncTask<Void, Void, Void> {
        /**
         * An empty string, never null from onCreate, means the link could not be parsed.
         */
        public String mVideoId;
        public DeepLinkTask(String videoId){
            mVideoId = videoId;
        }
        @Override
        public Void doInBackground(Void... params){
            DataAdapter dataAdapter = new DataAdapter(SplashActivity2.this);
            dataAdapter.createDatabase();
            dataAdapter.openDatabase();
            app.setLanguages(dataAdapter.getLanguageIds());
            return null;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // isEmpty needs a non-null id; both calls in onCreate pass a String built from the
            // link or an empty literal.
            if(mVideoId.isEmpty()){
                Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                // Runs on the main thread after the languages are stored, so MainActivity, reached
                // later from the response, sees them.
                loadVideoDetails(mVideoId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        app = App.instance;
        app.getPrefs();

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // Get the screen resolution data : height (int), width (int)
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        app.handleIntEvent(displaymetrics.heightPixels);
        app.setScreenWidth(displaymetrics.widthPixels);

        // Same rule as SplashActivity: fetch when no token is stored, or when a logged-in user's
        // token is not yet confirmed by the server.
        if(app.getFcm().isEmpty() || app.isLoggedIn() && !app.isFcmUpdated()){
            fetchInstanceId();
        }

        Uri data = getIntent().getData();
        // Only a launch that carries a data URI starts a DeepLinkTask; the task, and through it
        // the server reply, ends the splash.
        if(data!=null) {
            String params_str = data.toString();
            try {
                // For a link with no "=", indexOf returns -1 and substring(-1) throws; the catch
                // below then opens MainActivity without a video.
                System.out.println("deeplinkingcallback   :- " + data.toString() + " id="+params_str.substring(params_str.indexOf("=")));
                // The id is everything after the first "=", so for a link ending "?v=QUJD" it is
                // "QUJD". Any later "=" or "&" stays in it, and Base64Util.decode then turns it
                // into the id that is sent.
                String id = params_str.substring(params_str.indexOf("=")+1,params_str.length());
                id= Base64Util.decode(id);
                new DeepLinkTask(id).execute();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing or decoding falls back to an empty id, which opens
                // MainActivity without a video.
                new DeepLinkTask("").execute();
            }
        }
    }

    public void fetchInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("splash", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                app.setFcm(token);
                app.setFcmUpdated(false);

                if(app.isLoggedIn()){
                    sendTokenToServer(token);
                }

                UrlBuilder.log("token=", token, "splash");
            }
        });
    }

    /**
     * The final parameter lets the anonymous getParams override read id after this method returns,
     * when Volley builds the request body.
     */
    public void loadVideoDetails(final String id){
        StringBuilder sb = new StringBuilder();
        String url = UrlBuilder.buildUrl(app,sb,"api/videodetails.php");
        // Marks any cache entry stored under this URL as fully expired, so a stale response is not
        // served.
        app.getRequestQueue().getCache().invalidate(url, true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject mainjObject = new JSONObject(response);
                    // A missing "status" key throws JSONException, which the catch below turns
                    // into a plain start.
                    String status = mainjObject.getString("status");

                    if(status.equals("success")){

                        // A JSON null under "videos" reads as the text "null" through getString,
                        // so this branch covers a success reply with no video.
                        if(mainjObject.getString("videos")==null || mainjObject.getString("videos").equals("null")){
                            Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }else{
                            // "videos" is read as text and parsed again, so it must hold a JSON
                            // array string or array; anything else throws and goes to the catch.
                            JSONArray jsonArray = new JSONArray(mainjObject.getString("videos"));

                            // The first element is the linked video: it becomes the current
                            // video and MainActivity starts once. An empty array falls through to
                            // the plain start below.
                            for(int i =0;i<jsonArray.length();i++){
                                JSONObject jsonRealObject = jsonArray.getJSONObject(i);
                                VideoItem2 videoItem  = new VideoItem2();
                                // Every key read here must be present with the right type, or the
                                // JSONException sends the user to MainActivity without the video.
                                videoItem.id = jsonRealObject.getInt("id");
                                videoItem.title = jsonRealObject.getString("title");
                                videoItem.videoUrl = jsonRealObject.getString("video_url");
                                videoItem.videoThumb = jsonRealObject.getString("video_thumb");
                                videoItem.uploadedBy = jsonRealObject.getString("uploaded_by");
                                videoItem.downloads = jsonRealObject.getInt("downloads");
                                videoItem.name = jsonRealObject.getString("name");
                                videoItem.categoryName = jsonRealObject.getString("cname");
                                jsonRealObject.getInt("cid");
                                videoItem.photoUrl = jsonRealObject.getString("photo_url");
                                jsonRealObject.getInt("trusted");
                                jsonRealObject.getString("custom_username");
                                videoItem.comments = jsonRealObject.getInt("comments");

                                // The video is stored on the shared App object before MainActivity
                                // starts, because only the boolean deeplink extra travels in the
                                // intent.
                                app.setCurrentVideo(videoItem);
                                Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
                                intent.putExtra("deeplink",true);
                                startActivity(intent);
                                finish();
                                // Only index 0 is used: after it, the activity is finishing and
                                // the loop ends.
                                break;
                            }
                        }
                    }
                    // A failed status or an empty list opened nothing: the app starts without a
                    // video rather than staying on the splash screen.
                    if (!isFinishing()) {
                        // isFinishing is true once an earlier branch called finish(), so
                        // MainActivity is started only once per response.
                        startActivity(new Intent(SplashActivity2.this, MainActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network errors and on a timeout after the retry, so a missing server
                // still lets the app start.
                error.printStackTrace();
                Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }){
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                // The decoded link value; key and package are sent with it as in the token upload.
                params.put("id", id);
                Log.d("splash","params="+new JSONObject(params));
                return params;
            }
        };
        // The retry policy is set before the request is queued, so it applies from the first
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(request);
    }

    /**
     * Same upload as SplashActivity.sendTokenToServer: success sets the synced flag, and failure
     * leaves it false for the check in onCreate.
     */
    public void sendTokenToServer(String fcm){
        app.setFcm(fcm);
        StringBuilder sb = new StringBuilder();
        String url = UrlBuilder.buildUrl(app,sb,"api/updatefcm.php");
        UrlBuilder.log("download url=", url, "fullscreen");
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UrlBuilder.log("response=", response, "ondownload");
                app.setFcmUpdated(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("id", app.getSessionUserId());
                params.put("accessToken", app.getAccessToken());
                params.put("fcm", fcm);
                return params;
            }
        };
        // 18000 ms first timeout, then one retry of up to 36000 ms under Volley's default retry
        // count and multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(request);
    }
}
