/*
 * Handles a successful SafetyNet reCAPTCHA check by sending the login to the server. It builds the
 * api/login.php URL and queues a POST LoginRequest carrying the stored user id, password, access
 * key, package name and the token. It also shows a "Signing in..." dialog kept in the fragment's
 * progressDialog field. LoginSuccessListener and LoginErrorListener receive the reply.
 */
package app.feed;

import android.app.ProgressDialog;
import android.util.Log;

import app.util.UrlBuilder;
import com.android.volley.Request;
import com.renlerel.dp.videostatus.R;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

public class CaptchaSuccessListener implements OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse> {
    public final ProfileFragment profileFragment;
    public final String password;
    public final String accessKey;

    public final String packageName;
    public final String userId;

    public CaptchaSuccessListener(ProfileFragment profileFragment, String userId, String password, String accessKey, String packageName) {
        this.profileFragment = profileFragment;
        this.userId = userId;
        this.password = password;
        this.accessKey = accessKey;
        this.packageName = packageName;
    }

    @Override
    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse tokenResponse) {
        String response = tokenResponse.getTokenResult();
        Log.d("login", "success=" + response);

        // An empty token ends the handler silently, with no request and no dialog.
        if (!response.isEmpty()) {
            String url = UrlBuilder.buildUrl(profileFragment.app, new StringBuilder(), "api/login.php");

            // Marks any cached entry under this URL as fully expired before the login is sent.
            profileFragment.app.getRequestQueue().getCache().invalidate(url, true);

            LoginRequest request = new LoginRequest(profileFragment, Request.Method.POST, url,
                    new LoginSuccessListener(profileFragment),
                    new LoginErrorListener(profileFragment),
                    userId, password, accessKey, packageName, response);

            profileFragment.app.addToRequestQueue(request);

            profileFragment.progressDialog = new ProgressDialog(profileFragment.getActivity(), R.style.AppCompatAlertDialogStyle);
            profileFragment.progressDialog.setMessage("Signing in...");
            profileFragment.progressDialog.show();
        }
    }
}
