/*
 * Checks VideoPlayerActivity and the share-link entry point. The first test hands a hand-built
 * video to the player through App.setCurrentVideo, then checks the bound text fields, the media
 * URI given to the player, and the intents started by its buttons. The other tests open
 * SplashActivity2 with a share link through followLink. A valid link must store the fetched video
 * as the current one and flag the MainActivity intent with "deeplink", which MainActivity then
 * follows into the player. Unknown, malformed or missing ids must still end on MainActivity, with
 * no flag and no current video.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.feed.Base64Util;
import app.model.VideoItem2;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void resetServer() {
        TestServer.reset();
    }

    @Test
    public void playerShowsCurrentVideoAndPlaysItsUrl() {
        // The player is built with no intent, so it reads this video from App. Its uploadedBy
        // value "1" is later expected as the profile's "userid" extra.
        VideoItem2 v = new VideoItem2();
        v.id = 2; v.title = "Friends Motivation Status 2"; v.name = "Asha Rao"; v.uploadedBy = "1";
        v.downloads = 740; v.comments = 1; v.videoUrl = TestServer.server().baseUrl() + "media/v1.mp4";
        App.instance.setCurrentVideo(v);
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        VideoPlayerActivity a = c.get();
        assertEquals(v.title, a.binding.title.getText().toString());
        assertEquals("Asha Rao", a.binding.name.getText().toString());
        assertEquals("740", a.binding.downloads.getText().toString());
        assertEquals("1", a.binding.commnet.getText().toString());
        // The view's player has to be the activity's own player instance, not a separate one.
        assertEquals(a.player, a.binding.player.getPlayer());
        // The current media item's URI must equal videoUrl exactly, which shows the URL is passed
        // through unchanged.
        assertEquals(Uri.parse(v.videoUrl), a.player.getCurrentMediaItem().playbackProperties.uri);

        a.binding.download.performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.binding.profilePic.performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("userid"));
        a.binding.back.performClick();
        assertTrue(a.isFinishing());
        // Takes the activity through pause, stop and destroy so that its teardown code runs inside
        // the test.
        c.pause().stop().destroy();
    }

    /** Opens SplashActivity2 with a share link and returns the activity it starts once the details are in. */
    private static Intent followLink(String query) {
        // The query string is appended to a fixed link path. An empty query gives a link with no
        // id at all.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video-links.example/videostatus.php" + query));
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class, link).setup().get();
        // The splash finishes only after it has handled the link, including the server lookup when
        // there is one.
        TestServer.idle(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Every link, good or bad, must lead to MainActivity. This helper asserts that and returns
        // the intent so callers can inspect its extras.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void deepLinkOpensPlayerWithThatVideo() {
        // The video id travels Base64-encoded in the "id" parameter. Here "5" is the encoded
        // value.
        Intent main = followLink("?id=" + Base64Util.encode("5"));
        assertTrue(main.getBooleanExtra("deeplink", false));
        VideoItem2 v = App.instance.getCurrentVideo();
        assertEquals(5, v.id);
        assertEquals("Dance Motivation Status 5", v.title);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Because of the deeplink flag, MainActivity starts the player at once, and the player is
        // then built from that exact intent.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        assertEquals("Dance Motivation Status 5", a.binding.title.getText().toString());
        assertEquals(Uri.parse(v.videoUrl), a.player.getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void unknownOrBrokenLinkEndsOnMainActivity() {
        // The three cases are a validly encoded but unknown id 999, an id that is not valid
        // Base64, and a link with no query at all.
        assertFalse(followLink("?id=" + Base64Util.encode("999")).getBooleanExtra("deeplink", false));
        assertFalse(followLink("?id=***").getBooleanExtra("deeplink", false));
        assertFalse(followLink("").getBooleanExtra("deeplink", false));
        // None of the three links may leave a current video behind in App.
        assertNull(App.instance.getCurrentVideo());
    }
}
