/*
 * Boots the app under Robolectric and records its first real screen. The splash screen is set up,
 * the main looper is advanced until the splash starts another activity, and that intent builds
 * MainActivity. A second loop waits for list rows, then the window is laid out at 720 by 1280,
 * walked for visible text and drawn into a bitmap.
 */
package com.renlerel.dp.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not part of the test run: starts the stand-in server, lets Robolectric
 * create App from the manifest and launch SplashActivity, follows it to MainActivity, prints what is
 * on screen and writes a picture of it to target/start-screen.png. Run alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs before Robolectric creates App for the test, so the server address property is already
     * set when App reads it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 s of wall time: idleFor moves the looper clock 100 ms so delayed
        // posts run, the real sleep gives background threads time, and getNextStartedActivity
        // hands out each started intent once.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next == null) throw new AssertionError("SplashActivity started nothing");
        // Building from the captured intent keeps any extras the splash screen passed.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        end = System.currentTimeMillis() + 10_000;
        // Stops at three or more adapter rows or after 10 s; fewer rows do not fail the run, and
        // the screen is captured as it is.
        while (System.currentTimeMillis() < end && rows(main.getWindow().getDecorView()) < 3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        // Exact specs make the laid-out tree match the 720 by 1280 bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Activity: " + main.getClass().getName());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Sums adapter item counts, not attached children, of every RecyclerView in the tree,
     * recursing into lists too; two lists with 2 and 1 items give 3, enough to end the wait.
     */
    private static int rows(View view) {
        int count = 0;
        if (view instanceof RecyclerView) count += ((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += rows(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /**
     * Hidden subtrees are skipped. A list prints its adapter count but only its attached row
     * views, then returns so their texts are not printed again as Text lines; indent never grows,
     * so only rows are indented.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            System.out.println(indent + "List (" + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " rows):");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println(indent + "  row " + i + ": " + row.toString().trim());
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /**
     * Appends each visible TextView's text depth-first plus a separator; the caller's trim drops
     * only trailing spaces, so a row of A and B prints as A | B |.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
