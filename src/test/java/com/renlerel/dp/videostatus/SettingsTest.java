/*
 * Covers the settings screen, legal pages, logout and the content-preference round trip. One test
 * clicks each menu entry while logged out and checks the intent it starts, including the
 * suggestion dialog that ends in a mail chooser. Another checks that recreating the screen keeps a
 * single menu fragment. A logged-in test checks the upload entry and logout. The last test loads
 * both home feeds, changes the content languages through LanguageSelectionActivity, brings
 * MainActivity back, and checks that both feeds now hold only language "2" videos.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.feed.LatestFragment;
import app.feed.VideoListFragment;
import app.model.VideoItem2;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings menu, legal pages, content preference and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void reset() {
        TestServer.reset();
    }

    /**
     * Each test must assign this before calling click().
     */
    private SettingsActivity settings;

    /**
     * Taking the next started intent removes it from the queue, so each click's intent is read
     * exactly once.
     */
    private Intent click(int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachMenuItemStartsItsIntent() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        // While logged out, the upload and logout entries stay hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.upload_videos).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());

        assertTrue(click(R.id.rate).getDataString().endsWith("details?id=com.renlerel.dp.videostatus"));
        assertEquals("market", click(R.id.moreapps).getData().getScheme());
        Intent share = click(R.id.shareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        // Each row holds a title and a fragment of the page URL, and matches the ids array below
        // by index.
        String[][] legal = {{"DMCA Policy", "dmca"}, {"Privacy Policy", "privacy"}, {"Terms and Conditions", "terms"}};
        int[] ids = {R.id.dmca_copyright, R.id.privacy_policy, R.id.terms};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(ids[i]);
            assertEquals(LegalActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(legal[i][0], intent.getStringExtra("title"));
            assertTrue(intent.getStringExtra("url").contains(legal[i][1]));
        }
        assertEquals(LanguageSelectionActivity.class.getName(),
                click(R.id.content_preference).getComponent().getClassName());

        settings.findViewById(R.id.suggestion).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so that the chooser start triggered by the dialog button gets to run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SENDTO intent with a mailto URI, which limits the choice to email
        // apps.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        settings.onSupportNavigateUp();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void recreatedSettingsHoldOneMenu() {
        // After recreate() the fragment manager must hold exactly one fragment, so the menu
        // fragment is not added a second time.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void uploadAndLogoutWhenLoggedIn() {
        App app = App.instance;
        TestServer.loginAs(app, "2");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(UploadActivity.class.getName(), click(R.id.upload_videos).getComponent().getClassName());
        settings.findViewById(R.id.logout).performClick();
        TestServer.idle(() -> !app.isLoggedIn());
        assertEquals(View.GONE, settings.findViewById(R.id.upload_videos).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        // The dialog shown during logout must be dismissed once the session is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void legalPageLoadsItsUrl() {
        Intent intent = new Intent(App.instance, LegalActivity.class)
                .putExtra("title", "Privacy Policy").putExtra("url", "https://legal.example/p.html");
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
        assertEquals("Privacy Policy", legal.getSupportActionBar().getTitle());
        // The WebView has to load exactly the URL passed in the "url" extra.
        assertEquals("https://legal.example/p.html",
                shadowOf((WebView) legal.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Counts the videos of a feed, checking that each is in language 2. */
    private static int hindiOnly(List<Object> items) {
        // Non-VideoItem2 entries in a feed are skipped. For each video, the server's "lid" field
        // is checked to be "2". The count is returned so the caller can require at least one.
        int count = 0;
        for (Object o : items) {
            if (!(o instanceof VideoItem2)) continue;
            assertEquals("2", TestServer.server().video(((VideoItem2) o).id).get("lid"));
            count++;
        }
        return count;
    }

    @Test
    public void contentPreferenceReloadsHomeFeedsInChosenLanguages() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = c.get();
        LatestFragment latest = home.latestFragment;
        // The trending fragment is reached only after its tab has been tapped, and the test then
        // waits until both feeds hold items.
        home.binding.trendingTab.performClick();
        VideoListFragment trending = home.trendingFragment;
        TestServer.idle(() -> !latest.items.isEmpty() && !trending.items.isEmpty());

        home.binding.settingsButton.performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Pausing and stopping MainActivity puts it in the background while settings and the
        // language picker are in front.
        c.pause().stop();
        LanguageSelectionActivity choose = Robolectric.buildActivity(LanguageSelectionActivity.class,
                click(R.id.content_preference)).setup().visible().get();
        // Tapping rows 0 and 2 is expected to leave language "2" as the only choice. hindiOnly
        // later checks that for every video.
        CategoriesTest.click(choose.binding.list, 0);
        CategoriesTest.click(choose.binding.list, 2);
        choose.binding.setButton.performClick();
        assertTrue(choose.isFinishing());

        // Restarting and resuming MainActivity is what makes both feeds reload with the new
        // choice.
        c.restart().resume();
        TestServer.idle(() -> !latest.refreshing && !trending.refreshing);
        assertTrue(hindiOnly(latest.items) > 0);
        assertTrue(hindiOnly(trending.items) > 0);
        // The language-updated flag must be cleared once the feeds have reloaded, so that a later
        // resume does not reload them again.
        assertFalse(App.instance.isLanguageUpdated());
    }
}
