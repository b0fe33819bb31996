// Plain stand-in for this host: android-image-cropper is not served here. This small replacement
// holds only the types the app uses; CropImageActivity crops without a crop view.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * The Guidelines enum holds only ON in this stub, while the library's enum also has OFF and
     * ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
