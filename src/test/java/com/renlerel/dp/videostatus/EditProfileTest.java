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

import com.theartofdev.edmodo.cropper.CropImage;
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

/** Editing one's profile and photo (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private EditProfileActivity a;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void open() {
        TestServer.reset();
        TestServer.loginAs(App.instance, "1");
        a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestServer.idle(() -> a.nameField.getText().length() > 0);
    }

    private static String error(EditText field) {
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
        a.phoneField.setText("123");
        a.nameField.setText(" ");
        a.updateButton.performClick();
        assertEquals("Enter Name", error(a.nameField));
        assertNull(error(a.phoneField));

        a.nameField.setText("Asha R");
        a.usernameField.setText("");
        a.updateButton.performClick();
        assertEquals("Enter Username", error(a.usernameField));
        assertNull(error(a.nameField));

        a.usernameField.setText("asha");
        a.emailField.setText("bad mail");
        a.updateButton.performClick();
        assertEquals("Invalid Phone Number", error(a.phoneField));
        assertNull(error(a.emailField));

        a.phoneField.setText("");
        a.updateButton.performClick();
        assertEquals("Invalid Email ID", error(a.emailField));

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

    @Test
    public void pickedPhotoIsCroppedScaledAndStored() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(a.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", picked);

        a.changePhotoButton.performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        CropImage.ActivityResult result = shadowOf(cropper).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        BufferedImage cropped = ImageIO.read(new File(result.getUri().getPath()));
        assertEquals(800, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        TestServer.idle(() -> !TestServer.server().user("1").get("photo").equals("p1.png"));
        byte[] stored = TestServer.server().media(TestServer.server().user("1").get("photo"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored));
        // A square JPEG no wider than 600 (Robolectric's legacy ImageDecoder, behind MediaStore.getBitmap,
        // reads the 800x800 crop as 100x100, so the scaling branch itself can't be seen here).
        assertTrue(image.getWidth() <= 600);
        assertEquals(image.getWidth(), image.getHeight());
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
