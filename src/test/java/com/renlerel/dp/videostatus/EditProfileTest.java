/*
 * Robolectric tests of the profile edit screen, logged in as user 1 on a TestServer reset before
 * each test. Setup waits until the name field is filled, so every test starts from the server's
 * profile. The tests check the filled form, the order in which field checks stop an update, and
 * that a valid update is saved on the server. A picked photo is sent through the chooser and the
 * cropper and must be stored as a green 600 by 600 square.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Editing one's profile and photo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Built fresh for each test by open, after login.
     */
    private EditProfileActivity a;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void open() {
        TestServer.reset();
        // Login comes before the activity is built, so the screen loads user 1's profile.
        TestServer.loginAs(App.instance, "1");
        a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // A non-empty name field shows the profile answer has reached the form.
        TestServer.idle(() -> a.nameField.getText().length() > 0);
    }

    private static String error(EditText field) {
        // getError gives a CharSequence or null; turning it into a String lets assertEquals
        // compare it with string literals.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void formFillsFromServer() {
        assertEquals("Asha Rao", a.nameField.getText().toString());
        assertEquals("asha", a.usernameField.getText().toString());
        assertEquals("Sunsets and songs", a.bioField.getText().toString());
        assertEquals("asha@example.com", a.emailField.getText().toString());
        assertEquals("9000000001", a.phoneField.getText().toString());
        assertEquals(R.id.female, a.genderGroup.getCheckedRadioButtonId());
    }

    @Test
    public void eachValidationStopsTheUpdateInOrder() {
        // The phone is bad from the start, yet only the name error shows: a name of one space
        // counts as empty and is checked first.
        a.phoneField.setText("123");
        a.nameField.setText(" ");
        a.updateButton.performClick();
        assertEquals("Enter Name", error(a.nameField));
        assertNull(error(a.phoneField));

        a.nameField.setText("Asha R");
        // Clearing the username gives its error and clears the name's.
        a.usernameField.setText("");
        a.updateButton.performClick();
        assertEquals("Enter Username", error(a.usernameField));
        assertNull(error(a.nameField));

        a.usernameField.setText("asha");
        // With both phone and email bad, the phone is reported first.
        a.emailField.setText("bad mail");
        a.updateButton.performClick();
        assertEquals("Invalid Phone Number", error(a.phoneField));
        assertNull(error(a.emailField));

        // Emptying the phone lets the email check run, so an empty phone passes.
        a.phoneField.setText("");
        a.updateButton.performClick();
        assertEquals("Invalid Email ID", error(a.emailField));

        // No dialog was shown and the server still has the old name, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Asha Rao", TestServer.server().user("1").get("name"));
    }

    @Test
    public void validUpdateIsSaved() {
        a.nameField.setText("Asha Rao K");
        a.usernameField.setText("ashak");
        a.bioField.setText("New bio");
        a.phoneField.setText("9123456780");
        a.genderGroup.check(R.id.other);
        // The server stores the username under custom_username and the gender as the label Other.
        a.updateButton.performClick();
        TestServer.idle(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, String> user = TestServer.server().user("1");
        assertEquals("Asha Rao K", user.get("name"));
        assertEquals("ashak", user.get("custom_username"));
        assertEquals("New bio", user.get("bio"));
        assertEquals("9123456780", user.get("mobile"));
        assertEquals("Other", user.get("gender"));
    }

    /** Whether the pixel is pure green, give or take what JPEG changes. */
    private static boolean green(BufferedImage image, int x, int y) {
        // Bits 16 to 23 hold red, 8 to 15 green and 0 to 7 blue; pure green 0x00FF00 gives 0, 255
        // and 0 and passes, while the loose bounds of 60 and 200 allow for JPEG colour drift.
        int rgb = image.getRGB(x, y);
        return ((rgb >> 16) & 0xFF) < 60 && ((rgb >> 8) & 0xFF) > 200 && (rgb & 0xFF) < 60;
    }

    @Test
    public void pickedPhotoIsCroppedScaledAndStored() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a green square between two red bands
        BufferedImage photo = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB);
        // Red covers x below 200 and from 1000 up, leaving green columns 200 to 999: an 800 by 800
        // square in the middle of the 1200 by 800 photo.
        for (int x = 0; x < 1200; x++) {
            for (int y = 0; y < 800; y++) photo.setRGB(x, y, x < 200 || x >= 1000 ? 0xFF0000 : 0x00FF00);
        }
        File picked = new File(a.getCacheDir(), "picked.jpg");
        ImageIO.write(photo, "jpg", picked);

        // The change-photo button starts a chooser for a result, and the picked file's Uri is
        // returned to it as that result.
        a.changePhotoButton.performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Only create is run on the cropper; its result code and intent are read from it and
        // passed back to the profile screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The wait holds until the server's photo name moves off the p1.png it had after reset.
        TestServer.idle(() -> !TestServer.server().user("1").get("photo").equals("p1.png"));
        byte[] stored = TestServer.server().media(TestServer.server().user("1").get("photo"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored));
        // the square centre of the crop, scaled down to 600
        assertEquals(600, image.getWidth());
        assertEquals(600, image.getHeight());
        // The four corners, inset by 3 pixels, and the centre must all be green, so neither red
        // band survived the crop.
        for (int[] p : new int[][] {{3, 3}, {300, 300}, {596, 596}, {3, 596}, {596, 3}}) {
            assertTrue(p[0] + "," + p[1], green(image, p[0], p[1]));
        }
        // A dialog was shown during the upload and has been closed since.
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
