/*
 * Logs why a Google Play services task failed, under the "login" tag. An ApiException's status
 * code is turned into its readable name; any other exception falls back to its message.
 */
package app.feed;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

public class LoginFailureListener implements OnFailureListener {

    public LoginFailureListener(ProfileFragment profileFragment) {
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            int statusCode = apiException.getStatusCode();
            Log.d("login", "Error: "+ CommonStatusCodes.getStatusCodeString(statusCode));
        } else {
            // A null message is printed as the text "null" by string concatenation.
            Log.d("login", "Error: "+e.getMessage());
        }
    }
}
