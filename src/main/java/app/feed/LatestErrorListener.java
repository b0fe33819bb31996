package app.feed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stops the refresh spinner on network failure and lets paging ask again; the items list is left
 * as it was.
 */
public class LatestErrorListener implements Response.ErrorListener{
    public final LatestFragment fragment;

    public LatestErrorListener(LatestFragment fragment){
        this.fragment = fragment;
    }
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        fragment.swipeRefresh.setRefreshing(false);
        // A failed page lets the next scroll ask for it again.
        fragment.adapter.loading = false;

    }
}
