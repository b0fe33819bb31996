/*
 * Drives the app's start and login screens in Robolectric against the shared stub server and
 * checks both the screens and the server's stored data. SplashActivity is checked for moving on to
 * MainActivity with languages taken from the server. LoginActivity is checked on success, on a
 * wrong password and on empty fields. The push token is checked for being sent after a login,
 * after a logout followed by a second login, and when the splash opens for a user who is already
 * logged in. Each test starts its own activities and waits on TestServer.idle until the
 * asynchronous replies have arrived.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login and the push token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The stub server is started once for the whole class, and reset before each test so that
     * every test begins from the same server state.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void appStartsWithLanguagesFromDatabase() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1600 ms so that delayed work posted by the splash
        // gets to run. The test then waits until the splash has started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Peeking leaves the started intent in the queue, so getNextStartedActivity below can
        // still read it.
        TestServer.idle(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The comma-joined list of language ids "1,2,3" is what the splash stored from the
        // server's reply.
        assertEquals("1,2,3", App.instance.getLanguages());
        assertTrue(splash.isFinishing());
    }

    /** Opens the login screen (from intent, when one started it), fills the form and taps login. */
    static LoginActivity login(Intent intent, String user, String password) {
        // The intent may be null for a plain start. setup() runs the activity through create,
        // start and resume before the form is filled in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.userid)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void loginStoresSessionSendsTokenAndReturnsOk() {
        App app = App.instance;
        app.setFcm("push-token-1");
        // This login uses an email address, and the second login below uses a bare user id "2", so
        // the form has to accept both.
        LoginActivity activity = login(null, "asha@example.com", "asha123");
        TestServer.idle(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.isLoggedIn());
        assertEquals("1", app.getSessionUserId());
        assertEquals("Asha Rao", app.getName());
        assertEquals("asha", app.getUsername());
        assertEquals(1, app.getTrusted());
        assertEquals("Sunsets and songs", app.getBio());
        assertTrue(app.getPhoto().endsWith("p1.png"));
        // The token is sent in a separate request after the session is stored, so the test waits
        // for the app's flag before reading the server's copy.
        TestServer.idle(app::isFcmUpdated);
        assertEquals("push-token-1", TestServer.server().user("1").get("fcm"));

        // after a logout, the next account's login sends the token for its own session
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.logout).performClick();
        TestServer.idle(() -> !app.isLoggedIn());
        LoginActivity second = login(null, "2", "ben123");
        TestServer.idle(second::isFinishing);
        // This waits on the server's record instead of asserting at once, because the second
        // session's token upload finishes some time after the login screen closes.
        TestServer.idle(() -> "push-token-1".equals(TestServer.server().user("2").get("fcm")));
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        LoginActivity activity = login(null, "2", "nope");
        TestServer.idle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(App.instance.isLoggedIn());
        assertFalse(activity.isFinishing());
        // A dialog was shown during the request and must be dismissed once the error reply
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingSent() {
        LoginActivity activity = login(null, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Required", ((EditText) activity.findViewById(R.id.userid)).getError().toString());
        assertEquals("Required", ((EditText) activity.findViewById(R.id.password)).getError().toString());
        // No dialog was ever created, which shows that validation stopped the request before
        // anything was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(App.instance.isLoggedIn());
    }

    @Test
    public void splashSendsTokenOfLoggedInUser() {
        App app = App.instance;
        // This sets up a session for user "3" without going through the login screen.
        TestServer.loginAs(app, "3");
        Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        TestServer.idle(app::isFcmUpdated);
        assertFalse(app.getFcm().isEmpty());
        assertEquals(app.getFcm(), TestServer.server().user("3").get("fcm"));
    }
}
