package app.feed;

import android.app.ProgressDialog;
import android.util.Log;

import app.util.UrlBuilder;
import com.android.volley.Request;
import com.renlerel.dp.videostatus.R;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Runs after a reCAPTCHA check and, with a non-empty token, posts the login with that token.
 */
public class CaptchaSuccessListener implements OnSuccessListener {
    public final ProfileFragment activity;
    public final String password;
    public final String accessKey;

    public final String packageName;
    public final String userId;

    public CaptchaSuccessListener(ProfileFragment activity, String userId, String password, String accessKey, String packageName) {
        this.activity = activity;
        this.userId = userId;
        this.password = password;
        this.accessKey = accessKey;
        this.packageName = packageName;
    }

    @Override
    public void onSuccess(Object obj) {
        String response = ((SafetyNetApi.RecaptchaTokenResponse) obj).getTokenResult();
        Log.d("login", "success=" + response);

        // An empty token sends nothing and shows no dialog.
        if (!response.isEmpty()) {
            ProfileFragment profileFragment = activity;
            String userId = this.userId;
            String password = this.password;
            String accessKey = this.accessKey;
            String packageName = this.packageName;
            StringBuilder builder = new StringBuilder();
            String url = UrlBuilder.buildUrl(profileFragment.app, builder, "api/login.php");

            // Drops any cached response for the login URL so a fresh reply is used.
            profileFragment.app.getRequestQueue().getCache().invalidate(url, true);

            LoginRequest request = new LoginRequest(profileFragment, Request.Method.POST, url,
                    new LoginSuccessListener(profileFragment),
                    new LoginErrorListener(profileFragment),
                    userId, password, accessKey, packageName, response);

            profileFragment.app.addToRequestQueue(request);

            ProfileFragment profileFragment2 = activity;
            // The dialog is shown after queueing; the login listeners are the ones expected to
            // dismiss it.
            profileFragment2.progressDialog = new ProgressDialog(profileFragment2.getActivity(), R.style.AppCompatAlertDialogStyle);
            activity.progressDialog.setMessage("Signing in...");
            activity.progressDialog.show();
        }
    }
}
