package app.util;

import android.util.Log;

import com.renlerel.dp.videostatus.App;

/**
 * Builds the server URLs of the api calls and logs their answers.
 */
public class UrlBuilder {

    /**
     * Appends the server base URL and the path to sb and returns the whole text.
     */
    public static String buildUrl(App app, StringBuilder sb, String path) {
        // Plain concatenation: the base must end with "/", because paths like "api/login.php" have
        // none. Text already in sb stays in front.
        return sb.append(app.getServerUrl()).append(path).toString();
    }

    public static void log(String label, String value, String tag) {
        Log.d(tag, label + value);
    }

    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }
}
