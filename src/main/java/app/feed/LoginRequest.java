/*
 * Carries the five login form values as a Volley StringRequest; the caller chooses the method, URL
 * and listeners, and Volley reads the values back through getParams when it builds the body.
 */
package app.feed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of the login form with the reCAPTCHA token to api/login.php.
 */
public class LoginRequest extends StringRequest {

    public final ProfileFragment fragment;
    public final String userId, password, accessKey, packageName, captcha;

    public LoginRequest(ProfileFragment fragment, int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener, String userId, String password, String accessKey,
                        String packageName, String captcha) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.userId = userId;
        this.password = password;
        this.accessKey = accessKey;
        this.packageName = packageName;
        this.captcha = captcha;
    }

    /**
     * Volley calls this while building a POST or PUT body and form-encodes the map; each value
     * goes under the server's key, so userId is sent as userid and accessKey as key.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("password", password);
        params.put("key", accessKey);
        params.put("package", packageName);
        params.put("captcha", captcha);
        return params;
    }
}
