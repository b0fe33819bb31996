package app.feed;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Closes the login dialog and reports a failed request; the form stays for another try.
 */
public class LoginErrorListener implements Response.ErrorListener {

    public final ProfileFragment fragment;

    public LoginErrorListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Dismissed before the toast so the form can be used again. Nothing is retried here.
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.app, "Server Access Failure", Toast.LENGTH_SHORT).show();
    }
}
