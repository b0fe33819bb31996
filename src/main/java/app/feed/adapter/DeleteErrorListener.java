/*
 * Handles a failed delete request: it prints the error, closes the adapter's progress dialog and
 * shows a short "Server Access Failure" toast.
 */
package app.feed.adapter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DeleteErrorListener implements Response.ErrorListener {
    public final ProfileAdapter adapter;

    public DeleteErrorListener(ProfileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Needs adapter.progressDialog to be non-null; the delete confirmation in ProfileAdapter
        // assigns it when it queues the request.
        adapter.progressDialog.dismiss();
        Toast.makeText(adapter.context, "Server Access Failure", Toast.LENGTH_SHORT).show();
    }
}
