/*
 * Robolectric tests of the download screen and the actions it offers for one video: downloading
 * through a progress screen, cancelling, a bad URL, sharing through a content Uri, copying a link,
 * setting a live wallpaper and sending a report. Each test puts the video on the App with open
 * before building DownloadActivity. Robolectric does not run activities that others start, so the
 * tests build the progress screen from the intent DownloadActivity started for a result. They then
 * pass its result back with receiveResult. The server is started once and reset before each test.
 */
package com.renlerel.dp.videostatus;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.model.VideoItem2;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void resetServer() {
        TestServer.reset();
    }

    private static DownloadActivity open(String videoUrl) {
        // Video id 2 is the one whose server download count and report entry the tests check.
        VideoItem2 v = new VideoItem2();
        v.id = 2; v.title = "Friends Motivation Status 2"; v.videoUrl = videoUrl;
        // The video must be set on the App before setup, since the activity is built right after
        // with no extras of its own.
        App.instance.setCurrentVideo(v);
        return Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    private static DownloadActivity openWithFile() throws Exception {
        // Skips the download: writes the server's v1.mp4 bytes into the download folder, points
        // the activity's file at them and grants storage permission, so share and wallpaper tests
        // start from a downloaded file.
        DownloadActivity a = open(TestServer.server().baseUrl() + "media/v1.mp4");
        File dir = new File(Environment.getExternalStorageDirectory(), "Video Status 2020");
        dir.mkdirs();
        a.file = new File(dir, "clip.mp4");
        Files.write(a.file.toPath(), TestServer.server().media("v1.mp4"));
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return a;
    }

    /** Runs the progress screen the download screen started; returns it once it has finished. */
    private static DownloadProgressActivity runProgress(Intent started) {
        DownloadProgressActivity p = Robolectric.buildActivity(DownloadProgressActivity.class, started).setup().get();
        // isFinishing turns true once the progress screen has set its result and finished, so
        // callers can read that result.
        TestServer.idle(p::isFinishing);
        return p;
    }

    @Test
    public void downloadStoresFileAndCountsOnServer() throws Exception {
        DownloadActivity a = open(TestServer.server().baseUrl() + "media/v1.mp4?v=2");
        // Without storage permission the first click only asks for it; the request shows as one
        // started permission activity and nothing more.
        a.binding.downloadButton.performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.binding.downloadButton.performClick();
        // With permission granted, the second click starts the progress screen for a result.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        DownloadProgressActivity p = runProgress(started);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("100%", p.binding.label.getText().toString());
        File f = new File(shadowOf(p).getResultIntent().getStringExtra("path"));
        // The file lands in the same folder openWithFile uses; its name is the title with spaces
        // turned to underscores, then eight digits, an underscore and six digits.
        assertEquals("Video Status 2020", f.getParentFile().getName());
        // the query string stays out of the file name
        assertTrue(f.getName().matches("Friends_Motivation_Status_2\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(TestServer.server().media("v1.mp4"), Files.readAllBytes(f.toPath()));

        // Passing the progress result back is what makes the download screen count the download on
        // the server; the wait holds until video 2's count reads 741.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        TestServer.idle(() -> TestServer.server().downloads(2) == 741);
        // With the file now stored, a further click only shows a toast.
        a.binding.downloadButton.performClick();
        assertEquals("Video is already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() {
        // the task is held back, so the copy loop runs below, after the cancel
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        DownloadActivity a = open(TestServer.server().baseUrl() + "media/v1.mp4");
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.binding.downloadButton.performClick();
        ActivityController<DownloadProgressActivity> c = Robolectric.buildActivity(DownloadProgressActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup();
        DownloadProgressActivity p = c.get();
        // Back shows a confirm dialog, and its positive button cancels the download and finishes
        // the screen.
        p.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
        // The progress activity is torn down fully before the held task runs.
        c.pause().stop().destroy();
        DownloadProgressActivity.DownloadTask task = (DownloadProgressActivity.DownloadTask) p.downloadTask;
        assertTrue(task.isCancelled());
        // Running doInBackground by hand after the cancel must mark the task failed and leave no
        // file behind.
        task.doInBackground();
        assertTrue(task.failed);
        assertFalse(p.file.exists());
    }

    @Test
    public void badUrlToastsAndReturnsNothing() {
        // A string that is not a URL makes the progress screen finish with RESULT_CANCELED, no
        // result intent and a retry toast.
        DownloadActivity a = open("not a url");
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.binding.downloadButton.performClick();
        DownloadProgressActivity p = runProgress(shadowOf(a).getNextStartedActivityForResult().intent);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertNull(shadowOf(p).getResultIntent());
        assertEquals("Unable to download. Please Retry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsContentUriToPackage() throws Exception {
        DownloadActivity a = openWithFile();
        // The share button sends ACTION_SEND to one app's package and grants that app read access
        // to the Uri.
        a.binding.whatsappButton.performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is a content Uri under the app's own provider authority, not a file Uri.
        assertEquals("com.renlerel.dp.videostatus.provider", uri.getAuthority());
        // The provider resolves the Uri to the downloaded file.
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The name and size come from the file behind the Uri, so a Uri for the wrong file
            // fails here.
            assertEquals("clip.mp4", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(a.file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void copyLinkHoldsTitleAndEncodedId() {
        DownloadActivity a = open("http://x/v.mp4");
        // The clip holds a fixed line, the title and a link whose id parameter is the encoded
        // video id, separated by blank lines.
        a.binding.copyLinkButton.performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Mg" is video id 2 in URL-safe Base64
        assertEquals("Check this video status\n\nFriends Motivation Status 2\n\nhttps://video-links.example/videostatus.php?id=Mg",
                cm.getPrimaryClip().getItemAt(0).getText().toString());
        a.binding.backButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wallpaperCopiesFileAndOpensPicker() throws Exception {
        DownloadActivity a = openWithFile();
        // The file is copied into the app's private files folder as livewallpaper.mp4 before the
        // live wallpaper picker opens.
        a.binding.wallpaperButton.performClick();
        assertArrayEquals(Files.readAllBytes(a.file.toPath()),
                Files.readAllBytes(new File(a.getFilesDir(), "livewallpaper.mp4").toPath()));
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName c = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The picker is told to show the app's own LiveWallpaperService.
        assertEquals(new ComponentName(a, LiveWallpaperService.class), c);
    }

    @Test
    public void reportValidatesThenPosts() {
        DownloadActivity d = open("http://x/v.mp4");
        d.binding.reportButton.performClick();
        Intent report = shadowOf(d).getNextStartedActivity();
        // The same report intent builds two screens: this one checks that the home menu item
        // finishes it, the next one fills the form.
        ReportActivity back = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        shadowOf(back).clickMenuItem(android.R.id.home);
        assertTrue(back.isFinishing());
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        EditText description = a.findViewById(R.id.description);
        EditText email = a.findViewById(R.id.email);
        // Checks run in order: the empty description is reported first, and a malformed email on
        // the next click.
        a.reportButton.performClick();
        assertEquals("Required", description.getError());
        description.setText("Not mine");
        ((EditText) a.findViewById(R.id.name)).setText("Guest");
        email.setText("guest@mail");
        a.reportButton.performClick();
        assertEquals("Invalid Email ID", email.getError());
        email.setText("guest@mail.com");
        ((RadioGroup) a.findViewById(R.id.category)).check(R.id.copyright);
        a.reportButton.performClick();
        TestServer.idle(a::isFinishing);
        assertEquals("Report submitted", ShadowToast.getTextOfLatestToast());
        Map<String, String> r = TestServer.server().reports().get(0);
        // The first stored report carries video id 2 from open, sent as text.
        assertEquals("2", r.get("video_id"));
        assertEquals("Copyright", r.get("category"));
        assertEquals("guest@mail.com", r.get("email"));
    }
}
