/*
 * Handles the logout call's answer for MenuFragment. The progress dialog closes first whatever the
 * outcome. Status "success" then logs the app out, sets the host activity's result to OK and hides
 * the upload and logout buttons. Any other status, or JSON that cannot be parsed, shows a failure
 * toast and leaves the session as it was.
 */
package app.feed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.UrlBuilder;

public class LogoutResponseListener implements Response.Listener<String>{
    public final MenuFragment fragment;
    public LogoutResponseListener(MenuFragment fragment){
        this.fragment = fragment;
    }
    public void onResponse(String response) {
        UrlBuilder.log("response=", response, "register");
        fragment.logoutDialog.dismiss();
        try {
            JSONObject mainObject = new JSONObject(response);

            if (mainObject.getString("status").equals("success")) {
                if (fragment.getActivity() != null)
                    Toast.makeText(fragment.getActivity(), "Logged out Successfully",
                            Toast.LENGTH_SHORT).show();
                fragment.app.logout();
                // RESULT_OK reaches the activity's caller only if that caller started it for a
                // result.
                if (fragment.getActivity() != null)
                    fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.uploadButton.setVisibility(View.GONE);
                fragment.logoutButton.setVisibility(View.GONE);

            } else {
                if (fragment.getActivity() != null)
                    Toast.makeText(fragment.getActivity(), "Failed to logout", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (fragment.getActivity() != null)
                Toast.makeText(fragment.getActivity(), "Failed to logout", Toast.LENGTH_SHORT).show();
        }
    }
}
