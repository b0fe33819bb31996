/*
 * Shows the splash screen, then either hands a launch_url extra to an external viewer or prepares
 * shared state and opens MainActivity. onCreate stores the display size on the shared App object,
 * schedules LoadTask 1.5 s later, and may start a token fetch. LoadTask loads language ids from
 * DataAdapter off the main thread, then starts MainActivity and finishes. fetchInstanceId stores
 * the new token and, for a logged-in user, passes it to sendTokenToServer, whose success marks the
 * token as synced.
 */
package com.renlerel.dp.videostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.feed.DataAdapter;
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

/**
 * Welcome activity
 * */
public class SplashActivity extends AppCompatActivity {
    /**
     * Taken from App.instance in onCreate; the task, the Firebase listener and the Volley
     * callbacks all read and write it, so it must be set before any of them run.
     */
    public App app;

    /**
     * onPostExecute runs on the main thread only after doInBackground returns, so MainActivity
     * never starts before the language ids are stored.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void>{
        @Override
        public Void doInBackground(Void... params){
            DataAdapter dataAdapter = new DataAdapter(SplashActivity.this);
            // createDatabase comes before openDatabase, so the database exists before it is opened
            // and queried.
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
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        app = App.instance;
        app.getPrefs();
        // Open the launch URL passed in the extras, if any
        if(getIntent().getExtras()!=null){
            if(getIntent().getExtras().containsKey("launch_url")){
                String url = getIntent().getExtras().getString("launch_url");
                try{
                    // A null value makes Uri.parse throw, and no matching activity makes
                    // startActivity throw; either lands in the catch and startup continues as if
                    // no URL were given.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the system picks the target from
                    // action, category and data alone; BROWSABLE limits it to activities that
                    // accept links.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    finish();
                    // Returning skips ad setup, the delayed LoadTask and the token fetch, since
                    // this activity is already finishing.
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Get the screen resolution data : height (int), width (int)
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        app.handleIntEvent(displaymetrics.heightPixels);
        app.setScreenWidth(displaymetrics.widthPixels);

        // The splash stays visible for at least 1500 ms plus the database work.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadTask task = new LoadTask();
                task.execute();
            }
        }, 1500);

        // && binds tighter than ||, so this means: no stored token, or a logged-in user whose
        // token the server has not confirmed. A logged-out user with a stored token skips the
        // fetch.
        if(app.getFcm().isEmpty() || app.isLoggedIn() && !app.isFcmUpdated()){
            fetchInstanceId();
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
                // A new token counts as unsynced until sendTokenToServer succeeds, so a later
                // launch by a logged-in user fetches and sends it again.
                app.setFcmUpdated(false);

                if(app.isLoggedIn()){
                    sendTokenToServer(token);
                }

                UrlBuilder.log("token=", token, "splash");
            }
        });
    }

    /**
     * Only a successful response sets the synced flag; errors are printed and leave it false, so a
     * later launch retries.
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
        // 18000 ms first timeout; with Volley's default of one retry and backoff multiplier 1, the
        // retry waits up to 36000 ms (18000 + 18000 × 1).
        request.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(request);
    }
}
