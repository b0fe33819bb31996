/*
 * Volley string request that posts a video id together with the session's user id, access token,
 * signature hash and package name, all read from the host ProfileAdapter's app. getParams builds
 * the form fields when Volley asks for the body, and logs them without the credentials.
 */
package app.feed.adapter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoStatusRequest extends StringRequest {
    public final ProfileAdapter host;
    public final String videoId;

    public VideoStatusRequest(ProfileAdapter host, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String videoId) {
        super(method, url, responseListener, errorListener);
        this.host = host;
        this.videoId = videoId;
    }

    @Override
    public Map<String, String> getParams() {
        Log.d("login", "params");
        String date = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String imageName = (((date + host.app.getUsername().toLowerCase()) + System.currentTimeMillis()) + ".jpg").trim();

        // Each call builds a new map from the app's current session values, so the request sends
        // whatever is stored at the moment the body is built.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", host.app.getSessionUserId());
        params.put("videoid", videoId);
        params.put("accessToken", host.app.getAccessToken());
        params.put("key", host.app.getSignatureHash());
        params.put("package", host.app.getPackageName());

        // the logged copy leaves out the credentials
        JSONObject object = new JSONObject(params);
        object.remove("accessToken");
        object.remove("key");
        Log.d("register", "params=" + object);

        return params;
    }
}
