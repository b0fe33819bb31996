/*
 * Builds the POST body for the logout call from MenuFragment's session values: user id, device
 * hash, access token, signature hash and package name. Volley calls getParams when it writes the
 * body, so the values are read at send time rather than when the request is created.
 */
package app.feed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogoutRequest extends StringRequest {

    public final MenuFragment fragment;

    public LogoutRequest(MenuFragment fragment, int method, String url,
                  Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;

    }

    @Override
    public Map<String, String> getParams() {
        Log.d("login", "params");


        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        Date resultdate = new Date();
        String filename = (sdf.format(resultdate) + fragment.app.getUsername().toLowerCase()
                + System.currentTimeMillis() + ".jpg").trim();

        Map<String, String> params = new HashMap<>();

        params.put("id", fragment.app.getSessionUserId());
        params.put("deviceid", fragment.app.getDeviceHash());
        params.put("accessToken", fragment.app.getAccessToken());
        params.put("key", fragment.app.getSignatureHash());
        params.put("pkg",  fragment.app.getPackageName());

        // Only the key names are logged, so the token's value stays out of the log.
        Log.d("register", "params=" + params.keySet());
        return params;
    }
    }
