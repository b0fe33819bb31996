/*
 * POSTs a feed page request for LatestFragment, carrying the page window and the fragment's
 * session values, and reports back whether the answer came from cache.
 */
package app.feed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LatestRequest extends StringRequest {
    public final LatestFragment fragment;
    public final int start;
    public final int limit;
    public LatestRequest(LatestFragment fragment, int method, String url,
                  Response.Listener listener, Response.ErrorListener errorListener, int start, int limit) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);

        // Volley tags a request with "cache-hit" or "network-http-complete" as it runs; each tag
        // overwrites fragment.fromCache, so the last source seen wins.
        if(tag.equals("network-http-complete")) {
            fragment.fromCache = false;
        }
        if(tag.equals("cache-hit")) {
            fragment.fromCache = true;
        }
    }
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key", fragment.app.getSignatureHash());
        params.put("package", fragment.app.getPackageName());
        params.put("start", "" + start);
        // largestId is read when Volley builds the body; a 0, left by a first-page load, goes out
        // as Long.MAX_VALUE.
        params.put("largestid", "" + (fragment.largestId == 0 ? Long.MAX_VALUE : fragment.largestId));
        params.put("limit", "" + limit);
        params.put("language", fragment.app.getLanguages());
        params.put("version", "" + fragment.app.getVersion());
        params.put("userid", fragment.app.getSessionUserId());
        Log.d("latest", "params=" + new JSONObject(params));
        return params;
    }
}
