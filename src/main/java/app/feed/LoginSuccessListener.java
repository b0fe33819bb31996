package app.feed;

import android.app.Activity;
import android.widget.Toast;

import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dp.videostatus.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the login reply: on success stores the session in App, sends the push token for the new
 * session and ends the login screen with RESULT_OK; otherwise shows the server's message and keeps
 * the form.
 */
public class LoginSuccessListener implements Response.Listener<String> {

    public final ProfileFragment fragment;

    public LoginSuccessListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(String response) {
        UrlBuilder.log("response=", response, "login");
        // Dismissed first, so the dialog closes whatever the reply holds, even text that is not
        // JSON.
        fragment.progressDialog.dismiss();
        try {
            JSONObject obj = new JSONObject(response);
            // getString throws when status is absent. The JSONException is only logged and the
            // form stays.
            if (obj.getString("status").equals("success")) {
                App app = fragment.app;
                // Every key is required. One missing key throws midway and leaves App holding only
                // the fields set before it.
                app.setUserId(obj.getString("id"));
                app.setAccessToken(obj.getString("accessToken"));
                app.setName(obj.getString("name"));
                app.setUsername(obj.getString("custom_username"));
                app.setPhoto(obj.getString("photo_url"));
                app.setTrusted(obj.getInt("trusted"));
                app.setBio(obj.getString("bio"));
                // The stored token goes with every new session; the flag is set again once the
                // server has it for this user.
                app.setFcmUpdated(false);
                sendTokenToServer(app);
                // The fragment may be detached by the time the reply arrives. The session is then
                // still stored, but no screen is closed.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().setResult(Activity.RESULT_OK);
                    fragment.getActivity().finish();
                }
            } else {
                Toast.makeText(fragment.app, obj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored push token with the new session to api/updatefcm.php; only the server's
     * success answer marks it as updated.
     */
    public static void sendTokenToServer(final App app) {
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/updatefcm.php");
        app.getRequestQueue().getCache().invalidate(url, true);
        app.addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UrlBuilder.log("response=", response, "login");
                try {
                    // Any other answer, a parse failure or a network error leaves the flag false.
                    if (new JSONObject(response).getString("status").equals("success")) {
                        app.setFcmUpdated(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values are those in App at
                // send time, not when sendTokenToServer was called.
                HashMap<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("id", app.getSessionUserId());
                params.put("accessToken", app.getAccessToken());
                params.put("fcm", app.getFcm());
                return params;
            }
        });
    }
}
