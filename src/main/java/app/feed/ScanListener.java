package app.feed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.renlerel.dp.videostatus.DownloadProgressActivity;

/**
 * Logs the path of a downloaded file once the media scanner has added it.
 */
public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final DownloadProgressActivity.DownloadTask owner;

    public ScanListener(DownloadProgressActivity.DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // uri is null when the scan failed, so it is only logged as text.
        Log.i("ExternalStorage", "Scanned " + path + ":");
        Log.i("ExternalStorage", "-> uri=" + uri);
    }
}
