/*
 * Shows the login form and, once both fields are filled, asks SafetyNet for a reCAPTCHA check; the
 * entered values travel on to the success listener with the app's signature hash and package name,
 * and the shared App, progress dialog and inputs are public so the listeners can reach them.
 */
package app.feed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.safetynet.SafetyNet;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.R;

/**
 * Login form: user id or email and password, checked by reCAPTCHA before the login is posted
 * (CaptchaSuccessListener).
 */
public class ProfileFragment extends Fragment {

    /**
     * The reCAPTCHA site key handed to verifyWithRecaptcha on each login tap.
     */
    public static final String SITE_KEY = "6LcXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";

    public App app;
    public ProgressDialog progressDialog;
    public EditText userIdInput, passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView runs, because the login click reads the signature hash and
        // package name from it.
        app = App.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        userIdInput = (EditText) v.findViewById(R.id.userid);
        passwordInput = (EditText) v.findViewById(R.id.password);

        v.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the user id is trimmed; a password's leading or trailing spaces are kept
                // and sent.
                String userId = userIdInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // A null error clears the mark left by an earlier empty submit.
                userIdInput.setError(userId.isEmpty() ? "Required" : null);
                passwordInput.setError(password.isEmpty() ? "Required" : null);
                // Nothing is sent while a field is empty.
                if (userId.isEmpty() || password.isEmpty()) {
                    return;
                }
                // Listeners bound to the activity are removed when it stops, so a late reCAPTCHA
                // result does not reach a stopped screen.
                SafetyNet.getClient(getActivity()).verifyWithRecaptcha(SITE_KEY)
                        .addOnSuccessListener(getActivity(), new CaptchaSuccessListener(ProfileFragment.this,
                                userId, password, app.getSignatureHash(), app.getPackageName()))
                        .addOnFailureListener(getActivity(), new LoginFailureListener(ProfileFragment.this));
            }
        });
        return v;
    }
}
