/*
 * On a failed logout request, dismisses the progress dialog MenuFragment opened and shows a
 * failure toast; login state and menu buttons stay unchanged.
 */
package app.feed;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LogoutErrorListener implements Response.ErrorListener {

    public final MenuFragment fragment;

    public LogoutErrorListener(MenuFragment fragment){
        this.fragment = fragment;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        fragment.logoutDialog.dismiss();
        // No toast once the fragment has left its activity.
        if (fragment.getActivity() != null)
            Toast.makeText(fragment.getActivity(), "Server Access Failure", Toast.LENGTH_SHORT).show();
    }


    }
