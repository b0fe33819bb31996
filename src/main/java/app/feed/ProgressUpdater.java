/*
 * Runnable that shows the first string of a shared array plus "%" on the download activity's
 * label, e.g. "42" becomes "42%"; the array is read when run, not when built.
 */
package app.feed;

import com.renlerel.dp.videostatus.DownloadProgressActivity;

public class ProgressUpdater implements Runnable {
    public final String[] percentTexts;
    public final DownloadProgressActivity.DownloadTask owner;

    public ProgressUpdater(DownloadProgressActivity.DownloadTask owner, String[] percentTexts) {
        this.owner = owner;
        this.percentTexts = percentTexts;
    }

    @Override
    public void run() {
        owner.activity.binding.label.setText(percentTexts [0] + "%");
    }
}
