/*
 * Drives the upload screen against the in-process server as user 2. open() waits for the language
 * list, answers the video picker with a temp file, fills the form and taps upload; one test checks
 * the server gains a video with the form's values and the file's exact bytes, the other that a
 * blank title sends nothing.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Upload a video. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void reset() {
        TestServer.reset();
    }

    /**
     * Written to the picked file and later compared byte for byte with what the server stored.
     */
    private final byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3};

    private UploadActivity open(String title) throws Exception {
        TestServer.loginAs(App.instance, "2");
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        Spinner language = activity.findViewById(R.id.language);
        // The language request answers asynchronously; selecting position 2 later needs all 3
        // entries loaded.
        TestServer.idle(() -> language.getCount() == 3);
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), bytes);
        activity.findViewById(R.id.choose_video).performClick();
        // The click only records the picker intent; receiveResult then returns the file Uri as if
        // a user chose it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        ((Spinner) activity.findViewById(R.id.category)).setSelection(1);
        // The test expects category position 1 and language position 2 to reach the server as cid
        // 2 and lid 3.
        language.setSelection(2);
        activity.findViewById(R.id.upload).performClick();
        return activity;
    }

    @Test
    public void uploadAddsVideoUnderUser() throws Exception {
        int before = TestServer.server().videoIds("2").size();
        UploadActivity activity = open("My new clip");
        TestServer.idle(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Integer> ids = TestServer.server().videoIds("2");
        assertEquals(before + 1, ids.size());
        // ids.get(0) is taken as the new video, so the server must list this user's videos newest
        // first.
        Map<String, String> video = TestServer.server().video(ids.get(0));
        assertEquals("My new clip", video.get("title"));
        assertEquals("2", video.get("cid"));
        assertEquals("3", video.get("lid"));
        assertArrayEquals(bytes, TestServer.server().media(video.get("file")));
    }

    @Test
    public void missingTitleSendsNothing() throws Exception {
        int before = TestServer.server().videoIds("2").size();
        // Two spaces count as missing, so the title is checked after trimming.
        UploadActivity activity = open("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Required", activity.titleInput.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, TestServer.server().videoIds("2").size());
    }
}
