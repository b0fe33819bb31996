package com.renlerel.dp.videostatus;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

import stubserver.StubServer;

/**
 * Runs the stand-in backend (stubs/server) in this JVM for the tests. Call start() in @BeforeClass, before the
 * Application is created (App reads the server address from the system property), and reset() in @Before.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** Starts the server once per JVM on a free port and points the app at it. */
    public static synchronized StubServer start() {
        // One server per JVM, shared by every test class; its data persists between tests until
        // reset().
        if (server == null) {
            try {
                // Port 0 picks a free port; the data file is found under Maven's basedir, else the
                // working directory.
                server = StubServer.start(0, Paths.get(System.getProperty("basedir", "."), "stubs/server/data.txt"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("videostatus.server", server.baseUrl());
        return server;
    }

    /** Reloads the seed data and drops sessions, uploads and reports. */
    public static void reset() {
        try {
            start().reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static StubServer server() {
        return start();
    }

    /** Runs the main looper (where Volley delivers) until cond holds; fails after about 10 s. */
    public static void idle(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs only what is due now, without moving the clock; the sleep lets Volley's
            // threads post replies.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pulls to refresh: calls the listener the screen gave its SwipeRefreshLayout. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // Read by name from a private field; with no listener set, onRefresh throws
            // NullPointerException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a live server session for userId and stores it in the app as a login would; returns the token. */
    public static String loginAs(App app, String userId) {
        // Skips the login screen; the session is made on the server directly.
        String token = server().login(userId);
        app.setUserId(userId);
        app.setAccessToken(token);
        return token;
    }
}
