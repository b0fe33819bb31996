// Plain stand-in for this host: android-image-cropper is not served here. This replacement has no
// crop UI: it crops the source image around its centre to the asked aspect ratio at once, saves it
// as JPEG in the cache dir and returns its Uri in a CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys the app puts its source and settings under.
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        Uri source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        CropImageOptions options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");

        Intent result = new Intent();
        try {
            Uri cropped = crop(source, options);
            result.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(cropped, null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(null, e));
            // The result code the app reads as a failed crop.
            setResult(204, result);
        }
        // Always finishes at once; never RESULT_CANCELED, which the library's screen gives on
        // back.
        finish();
    }

    private Uri crop(Uri source, CropImageOptions options) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decoded as stored: EXIF rotation, which the library applies, is ignored.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("No picture could be read from " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.fixAspectRatio) {
            // The largest centred window with the asked aspect ratio.
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                width = (int) ((long) height * options.aspectRatioX / options.aspectRatioY);
            } else {
                height = (int) ((long) width * options.aspectRatioY / options.aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
