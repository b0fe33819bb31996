/*
 * Lets the signed-in user edit their profile. On creation it posts to a profile endpoint and fills
 * the name, username, bio, email, phone and gender fields and the round photo from the first
 * record of the reply. The photo button checks storage permission, requesting it and repeating the
 * tap once granted. It then opens an image chooser, passes the pick to a square cropper, shrinks
 * and re-encodes the crop, and uploads it as Base64 JPEG. The update button validates the fields
 * in order and posts them, closing with RESULT_OK on success; all three requests go through the
 * shared App queue and branch on the reply's status value.
 */
package com.renlerel.dp.videostatus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import app.feed.Base64Util;
import app.util.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are assigned in onCreate and stay null until then; the Volley listeners and parameter
 * builders read them after the methods that queued the requests have returned.
 */
public class EditProfileActivity extends AppCompatActivity {

    public EditText nameField, usernameField, bioField, emailField, phoneField;
    public ImageView profilePic;
    public ProgressBar progressBar;
    public RelativeLayout loadingLayout;
    public Pattern emailPattern;
    /**
     * Matches a local part of letters, digits and ._%+-, an @, a domain of letters, digits, dots
     * and hyphens, and a 2 to 4 letter ending; it is compiled into emailPattern in onCreate.
     */
    public String emailRegex = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
    public App app;
    public TextView changePhotoButton, updateButton;
    public ProgressDialog progressDialog;
    /**
     * Latest cropped, resized and re-encoded image; set in onActivityResult and read later by
     * uploadProfilePicture's parameter builder, which encodes whatever it holds at that moment.
     */
    public Bitmap profileBitmap;
    public RadioGroup genderGroup;


    /**
     * Drives a two-step chain: request code 10 is the image chooser started by the photo button,
     * whose result starts the cropper with code 203, and the 203 result is decoded, resized and
     * uploaded; other request codes do nothing here.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // The cropper reports a failure with result code 204, handled below with code 203.
        if (resultCode == RESULT_OK || resultCode == 204) {
            // The chooser's content URI is forwarded to the cropper as its source, so nothing is
            // decoded at this step.
            if (reqCode == 10) {
                Uri imageUri = data.getData();
                try {
                    CropImageOptions cropImageOptions = new CropImageOptions();
                    cropImageOptions.guidelines = CropImageView.Guidelines.ON;

                    // A fixed 1:1 ratio makes every crop square, which is why the later resize can
                    // use MAX_WIDTH for both sides.
                    cropImageOptions.aspectRatioX = 1;
                    cropImageOptions.aspectRatioY = 1;
                    cropImageOptions.fixAspectRatio = true;

                    // validate() checks the option values before they are parcelled; any exception
                    // from it or from the launch is caught and only printed, leaving the photo
                    // unchanged.
                    cropImageOptions.validate();

                    Intent cropPicIntent = new Intent();
                    cropPicIntent.setClass(this, CropImageActivity.class);
                    Bundle b = new Bundle();
                    // The cropper activity reads its source and options from these keys inside the
                    // bundle stored under CROP_IMAGE_EXTRA_BUNDLE.
                    b.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                    b.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
                    cropPicIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", b);
                    startActivityForResult(cropPicIntent, 203);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("upload", "result code=" + resultCode);

            // The crop outcome arrives as a CropResult parcelled under CROP_IMAGE_EXTRA_RESULT; on
            // RESULT_OK its URI points at the cropped image.
            if (reqCode == 203) {
                try {
                    Log.d("upload", "result code2=" + resultCode);

                    CropImageView.CropResult res = null;
                    if (data != null) {
                        res = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                    }

                    if (resultCode == RESULT_OK) {
                        Log.d("upload", "result ok=" + resultCode);

                        Uri resultUri = res.getUri();
                        Log.d("upload", "result code=" + resultUri);
                        // try-with-resources closes the content stream after decoding, including
                        // when decoding throws.
                        try (InputStream cropped = getContentResolver().openInputStream(resultUri)) {
                            profileBitmap = BitmapFactory.decodeStream(cropped);
                        }

                        // Only images wider than MAX_WIDTH are scaled; since the crop is square, a
                        // 1080 by 1080 crop becomes 600 by 600, while a 500 by 500 crop is kept as
                        // it is.
                        if (profileBitmap.getWidth() > MAX_WIDTH) {
                            profileBitmap = Bitmap.createScaledBitmap(profileBitmap, MAX_WIDTH, MAX_WIDTH, true);
                        }
                        // re-encode as JPEG before uploading
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Quality 89 is applied here and the bytes are decoded back into a bitmap,
                        // so the stored bitmap already carries this loss before encodeBitmap
                        // compresses it again at quality 100.
                        profileBitmap.compress(Bitmap.CompressFormat.JPEG, 89, bos);
                        InputStream in = new ByteArrayInputStream(bos.toByteArray());
                        profileBitmap = BitmapFactory.decodeStream(in);
                        // Starts the upload and its progress dialog; the parameters, and so the
                        // Base64 photo, are built later when Volley prepares the request body.
                        uploadProfilePicture();

                    } else if (resultCode == 204) {
                        Log.d("upload", "error=" + res.getError());
                    }
                } catch (IOException e) {
                    // If the cropped image cannot be opened, the flow ends here with only a stack
                    // trace and no upload is sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the views, starts loadProfile at once so the loading overlay covers the form while the
     * reply is pending, and wires the photo and update buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        app = App.instance;

        // The up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        changePhotoButton = findViewById(R.id.change_photo);
        updateButton = findViewById(R.id.update);
        nameField = findViewById(R.id.name);
        usernameField = findViewById(R.id.username);
        bioField = findViewById(R.id.bio);
        emailField = findViewById(R.id.email);
        phoneField = findViewById(R.id.phone);
        genderGroup = findViewById(R.id.gender);
        loadingLayout = findViewById(R.id.loading_layout);
        progressBar = findViewById(R.id.progress);
        profilePic = findViewById(R.id.profile_pic);

        loadProfile();

        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage access is missing the permission is requested instead, and
                // onRequestPermissionsResult clicks this button again after a grant so the chooser
                // opens then.
                if (canAccessStorage()) {
                    Intent intent = new Intent();

                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    // Request code 10 is the one onActivityResult treats as the chooser result.
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 10);
                } else {
                    requestStoragePermission(EditProfileActivity.this);
                }

            }
        });


        // Compiled once here; the update handler reuses it on each tap.
        emailPattern = Pattern.compile(emailRegex);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Old errors are cleared first so only the first failing check below shows an
                // error; the bio field is never checked.
                nameField.setError(null);
                usernameField.setError(null);
                emailField.setError(null);

                phoneField.setError(null);


                // Checks run in order and stop at the first failure: empty name, empty username, a
                // phone of 1 to 9 characters after trimming, then an email that fails the pattern
                // or contains a space. Empty phone and email pass. For example '12345' fails the
                // phone check while '' and '1234567890' pass, since only length is tested.
                if (nameField.getText().toString().trim().isEmpty()) {
                    nameField.setError("Enter Name");

                } else if (usernameField.getText().toString().trim().isEmpty()) {
                    usernameField.setError("Enter Username");

                } else if (!phoneField.getText().toString().trim().isEmpty() && phoneField.getText().toString().trim().length() < 10) {
                    phoneField.setError("Invalid Phone Number");

                } else if (!emailField.getText().toString().trim().isEmpty() && (!(emailPattern.matcher(emailField.getText()).find()) || emailField.getText().toString().contains(" "))) {
                    emailField.setError("Invalid Email ID");

                } else {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, which matches
                    // none of the ids below and sends gender as an empty string.
                    int selectedGender = genderGroup.getCheckedRadioButtonId();

                    String gender = "";

                    if (selectedGender == R.id.male) {
                        gender = "Male";
                    } else if (selectedGender == R.id.female) {
                        gender = "Female";
                    } else if (selectedGender == R.id.other) {
                        gender = "Other";
                    }

                    // Every value is trimmed before sending, so leading and trailing spaces never
                    // reach the server.
                    updateProfile(nameField.getText().toString().trim(),
                            usernameField.getText().toString().trim(),
                            bioField.getText().toString().trim(),
                            emailField.getText().toString().trim(),
                            phoneField.getText().toString().trim(),
                            gender);
                }

            }
        });


    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 2, which onRequestPermissionsResult
     * handles. When the system says a rationale should be shown, a toast explains the need first;
     * the request itself is the same in both branches.
     */
    public static void requestStoragePermission(EditProfileActivity activity) {
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(activity, "Please Provide Permission for image loading.", Toast.LENGTH_LONG).show();

            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {

            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only grantResults[0] is read, since a single permission is requested; an empty array, as
        // when the request is interrupted, counts as a denial.
        if (requestCode == 2) {
            boolean accept = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (accept) {
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
                // Repeats the photo-button tap, which now passes canAccessStorage and opens the
                // chooser.
                changePhotoButton.performClick();

            } else {
                // On denial a dialog lets the user ask again, looping back through
                // requestStoragePermission, or cancel with a toast saying the image will not be
                // uploaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("Provide Permission to upload image");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        requestStoragePermission(EditProfileActivity.this);
                    }
                };
                builder.setPositiveButton("Provide Permission", positiveListener);

                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "Image will not be uploaded", Toast.LENGTH_SHORT).show();
                    }
                };
                builder.setNegativeButton("Cancel", negativeListener);

                builder.show();
            }
        }
    }


    /**
     * Treats the action-bar up arrow like the back button, then returns the superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // region check permission
    public final boolean canAccessStorage() {
        // Before API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            return (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    }
    // endregion

    private static final int MAX_WIDTH = 600;

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes as Base64 via Base64Util;
     * it runs from the upload parameter builder, so profileBitmap must be non-null by then.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64Util.encode(b);
    }

    /**
     * Fetches the editable profile for the session user and fills the form. Success hides the
     * whole overlay, while every failure path hides only the progress bar and leaves the overlay
     * over the form; a logout status signs out and closes the screen.
     */
    public void loadProfile() {

        StringBuilder builder = new StringBuilder();
        String url = UrlBuilder.buildUrl(app, builder, "api/profileforedit.php");

        // Marks any cached reply for this URL as fully expired so the form is filled from a fresh
        // server reply rather than a stored one.
        app.getRequestQueue().getCache().invalidate(url, true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        UrlBuilder.log("response=", response, "login");
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("success")) {

                                // details holds a JSON array encoded as a string, so it is parsed
                                // a second time; only its first element is used, and an empty
                                // array shows 'Unable to get Profile'.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("details"));

                                if (jsonArray.length() >= 1) {
                                    JSONObject json = jsonArray.getJSONObject(0);

                                    bioField.setText(json.getString("bio"));
                                    nameField.setText(json.getString("name"));
                                    usernameField.setText(json.getString("custom_username"));
                                    // Glide loads the photo URL into a circle crop, showing the
                                    // default icon while loading and when the load fails.
                                    Glide.with(EditProfileActivity.this).load(json.getString("photo_url"))
                                            .placeholder(R.drawable.icon_profile_pic).error(R.drawable.icon_profile_pic)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(profilePic);

                                    emailField.setText(json.getString("email"));
                                    phoneField.setText(json.getString("mobile"));

                                    // Gender is compared case-insensitively, so 'MALE' and 'male'
                                    // both check the Male button; any other value leaves the group
                                    // unchanged.
                                    String gender = json.getString("gender");
                                    if (gender.equalsIgnoreCase("male")) {
                                        genderGroup.check(R.id.male);

                                    } else if (gender.equalsIgnoreCase("female")) {
                                        genderGroup.check(R.id.female);

                                    } else if (gender.equalsIgnoreCase("other")) {
                                        genderGroup.check(R.id.other);

                                    }

                                    loadingLayout.setVisibility(View.INVISIBLE);


                                } else {
                                    Toast.makeText(EditProfileActivity.this, "Unable to get Profile", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.INVISIBLE);
                                }


                            } else if (jsonObject.getString("status").equals("logout")) {
                                app.logout();
                                Toast.makeText(getApplicationContext(), "You are logged out. Please login again",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // Any status other than success or logout is shown through the
                                // reply's message field; if that field is missing, getString
                                // throws and the catch below hides the progress bar.
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("main", "error=" + error);


                        // Network and HTTP failures land here and also leave the loading overlay
                        // showing.
                        Toast.makeText(EditProfileActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);

                    }
                }) {

            // Volley calls this when it builds the POST body, so the session values are read at
            // send time; only the key names are logged, not their values.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("key", app.getSignatureHash());
                // This endpoint takes the package name under 'package', while the upload and
                // update requests send it as 'pkg'.
                params.put("package", app.getPackageName());
                params.put("profile_id", app.getSessionUserId());
                params.put("accessToken", app.getAccessToken());

                Log.d("latest", "params=" + params.keySet());
                return params;
            }

            // Decodes the body as UTF-8 whatever charset the headers name, and keeps Volley's
            // cache metadata from the headers; the superclass parse, which uses the header
            // charset, runs only if UTF-8 is unsupported.
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {

                try {
                    String str = new String(response.data, "UTF-8");

                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }
        };

        app.addToRequestQueue(postRequest);
        // Volley delivers replies on the main thread after this method returns, so these views are
        // made visible before any callback can hide them.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Posts profileBitmap as Base64 JPEG with a generated file name; on success the returned url
     * is loaded into the round photo view. Both listeners dismiss the dialog this method shows.
     */
    public void uploadProfilePicture() {

        final StringBuilder builder = new StringBuilder();
        String url = UrlBuilder.buildUrl(app, builder, "api/upload_profile_pic.php");

        app.getRequestQueue().getCache().invalidate(url, true);
        Request<String> postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        UrlBuilder.log("response=", response, "register");

                        // Dismissed before parsing so the dialog closes even when the reply is not
                        // valid JSON.
                        progressDialog.dismiss();

                        try {


                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("success")) {

                                Toast.makeText(getApplicationContext(), jsonObject.optString("message", "Profile pic updated"), Toast.LENGTH_SHORT).show();
                                // A success reply must carry url; if it is missing, getString
                                // throws after the toast and the catch only prints it.
                                Glide.with(EditProfileActivity.this).load(jsonObject.getString("url"))
                                        .placeholder(R.drawable.icon_profile_pic).error(R.drawable.icon_profile_pic)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(profilePic);

                            } else if (jsonObject.getString("status").equals("logout")) {
                                // Unlike loadProfile, a logout status here signs out without
                                // finishing the screen.
                                app.logout();
                                Toast.makeText(getApplicationContext(), "You are logged out. Please login again",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();


                    }
                }) {

            @Override
            public Map<String, String> getParams() {


                Log.d("login", "params");

                // The file name is the local time as two-digit day and month, four-digit year, an
                // underscore and hours, minutes and seconds, then the lowercased username, the
                // epoch milliseconds and '.jpg', so two uploads in the same second still differ
                // unless sent in the same millisecond.
                String t = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                String timestamp = t + app.getUsername().toLowerCase() + System.currentTimeMillis();
                timestamp = timestamp + ".jpg";
                timestamp = timestamp.trim();

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", app.getSessionUserId());
                // encodeBitmap runs here, at send time, on whatever profileBitmap holds then.
                params.put("photo", encodeBitmap(profileBitmap));
                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getSignatureHash());
                params.put("pkg", getPackageName());
                params.put("filename", timestamp);

                Log.d("register", "params=" + params.keySet());
                return params;
            }
        };

        // A 30-second timeout replaces Volley's shorter default so the Base64 photo body has time
        // to send; the retry count and backoff multiplier keep their defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        app.addToRequestQueue(postRequest);


        // Created after queuing but before any reply can be delivered on the main thread, so the
        // listeners find the field set; it cannot be cancelled by the user and stays until a
        // listener dismisses it.
        progressDialog = ProgressDialog.show(EditProfileActivity.this, "Uploading File", "Please wait...", false, false);
        progressDialog.show();

    }

    /**
     * Sends the validated fields with the session id and credentials. Success shows the reply
     * message or a default, sets RESULT_OK for the caller and closes the screen; other statuses
     * and failures keep the screen open.
     */
    public void updateProfile(final String name, final String username, final String bio, final String email,
                              final String phone, final String gender) {

        final StringBuilder builder = new StringBuilder();
        String url = UrlBuilder.buildUrl(app, builder, "api/update_profile.php");

        app.getRequestQueue().getCache().invalidate(url, true);
        Request<String> postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        UrlBuilder.log("response=", response, "register");

                        progressDialog.dismiss();

                        try {


                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("success")) {

                                Toast.makeText(getApplicationContext(), jsonObject.optString("message", "Profile updated"), Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();

                            } else if (jsonObject.getString("status").equals("logout")) {
                                app.logout();
                                Toast.makeText(getApplicationContext(), "You are logged out. Please login again",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();


                    }
                }) {

            @Override
            public Map<String, String> getParams() {


                Log.d("login", "params");

                // this file name is built but not sent with the profile update
                String t = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                String timestamp = t + app.getUsername().toLowerCase() + System.currentTimeMillis();
                timestamp = timestamp + ".jpg";
                timestamp = timestamp.trim();

                // Empty strings from the form, such as an unselected gender or a blank phone, are
                // sent unchanged.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", app.getSessionUserId());
                params.put("name", name);
                params.put("email", email);
                params.put("phone", phone);
                params.put("gender", gender);
                params.put("bio", bio);
                params.put("username", username);

                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getSignatureHash());
                params.put("pkg", getPackageName());

                Log.d("register", "params=" + params.keySet());
                return params;
            }
        };

        // Same 30-second timeout as the photo upload, with default retries and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        app.addToRequestQueue(postRequest);


        // Shares the progressDialog field with uploadProfilePicture; the listeners dismiss
        // whichever dialog the field holds when they run.
        progressDialog = ProgressDialog.show(EditProfileActivity.this, "Updating profile", "Please wait...", false, false);
        progressDialog.show();

    }

}
