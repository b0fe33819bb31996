package app.feed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of uploaded bytes, and the URL-safe id codec of the share links.
 */
public class Base64Util {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Video id to the text that stands in a share link.
     */
    public static String encode(String id) {
        // Only decode() reverses this. URL_SAFE uses '-' and '_', and NO_PADDING drops '='. For
        // example, "1" becomes "MQ".
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Share-link text back to the video id; throws IllegalArgumentException when it is not Base64.
     */
    public static String decode(String text) {
        // Takes the unpadded, unwrapped text that encode(String) produces.
        return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }
}
