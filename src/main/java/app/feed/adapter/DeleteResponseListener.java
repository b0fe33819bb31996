/*
 * Handles the server's reply to a delete request. It closes the adapter's progress dialog and
 * parses the body as JSON. On status "success" it removes the row at the stored index and
 * refreshes the list, on "logout" it signs the user out, and on any other status it shows the
 * server's message.
 */
package app.feed.adapter;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.UrlBuilder;

public class DeleteResponseListener implements Response.Listener<String> {
    public final ProfileAdapter adapter;
    public final int position;

    public DeleteResponseListener(ProfileAdapter adapter, int position) {
        this.adapter = adapter;
        // Index read from the delete button's tag when the user tapped it; items.remove uses it as
        // a list index.
        this.position = position;
    }

    @Override
    public void onResponse(String response) {
        UrlBuilder.log("response=", response, "register");
        // Dismissed before parsing, so the dialog also closes when the body is not valid JSON.
        adapter.progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("success")) {
                // Falls back to "Video Deleted" when the reply has no "message" key.
                Toast.makeText(adapter.context, jsonObject.optString("message", "Video Deleted"), Toast.LENGTH_SHORT).show();
                this.adapter.items.remove(this.position);
                // notify observers that the list changed
                this.adapter.notifyDataSetChanged();
            } else if (jsonObject.getString("status").equals("logout")) {
                this.adapter.app.logout();
                Toast.makeText(this.adapter.context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.adapter.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
