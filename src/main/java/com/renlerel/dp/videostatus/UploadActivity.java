/*
 * Uploads a video. onCreate binds the views and calls loadCategories, which fills the category and
 * language spinners together with id lists kept in the same order. The choose button starts a
 * system content picker for video, and onActivityResult keeps the chosen URI. The upload button
 * validates the title, file and both selections, then calls upload. upload reads the whole file
 * into memory, encodes it, and posts it with the session id and access token. A non-cancellable
 * progress dialog is shown until either response listener dismisses it.
 */
package com.renlerel.dp.videostatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.feed.Base64Util;
import app.util.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a video of the logged-in user: a picked video file, a title, a category and a language
 * (from api/categories.php), posted Base64 to api/upload.php.
 */
public class UploadActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's answer.
     */
    public static final int PICK_VIDEO = 7;

    public App app;
    public EditText titleInput;
    public TextView fileName;
    public Spinner categorySpinner, languageSpinner;
    /**
     * Parallel to the spinner entries: index i holds the id of the i-th name shown. fill rebuilds
     * each list together with its spinner, so positions map directly to ids.
     */
    public ArrayList<String> categoryIds = new ArrayList<>(), languageIds = new ArrayList<>();
    /**
     * Null until a video is picked. The upload button refuses to continue while it is null.
     */
    public Uri videoUri;
    /**
     * Created in upload just before the request is queued, and dismissed by whichever listener
     * answers.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Upload Video");
        app = App.instance;
        titleInput = (EditText) findViewById(R.id.title);
        fileName = (TextView) findViewById(R.id.file_name);
        categorySpinner = (Spinner) findViewById(R.id.category);
        languageSpinner = (Spinner) findViewById(R.id.language);

        findViewById(R.id.choose_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears an earlier title error, so only a current problem is shown.
                titleInput.setError(null);
                // A title made only of spaces counts as empty. The trimmed text is what gets sent.
                if (titleInput.getText().toString().trim().isEmpty()) {
                    titleInput.setError("Required");
                    return;
                }
                if (videoUri == null) {
                    fileName.setError("Required");
                    Toast.makeText(UploadActivity.this, "Choose a video", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A spinner reports INVALID_POSITION when it has no entries, for example before
                // categories.php has answered, after it failed, or when its array was empty.
                if (categorySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION
                        || languageSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                    Toast.makeText(UploadActivity.this, "Choose a category and a language", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The selected positions index the id lists built in the same order by fill. For
                // example, position 1 sends categoryIds.get(1).
                upload(titleInput.getText().toString().trim(),
                        categoryIds.get(categorySpinner.getSelectedItemPosition()),
                        languageIds.get(languageSpinner.getSelectedItemPosition()));
            }
        });
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves any earlier choice in place.
        if (requestCode == PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            fileName.setError(null);
            // The last path segment of the URI is shown here and is also sent as "filename".
            fileName.setText(videoUri.getLastPathSegment());
        }
    }

    /**
     * Fills the category and language choices from api/categories.php.
     */
    public void loadCategories() {
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/categories.php");
        app.addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the raw response under the "upload" tag.
                UrlBuilder.log("response=", response, "upload");
                try {
                    JSONObject obj = new JSONObject(response);
                    // getJSONArray throws when a key is missing or not an array. The exception is
                    // only logged, and a spinner filled before the throw keeps its entries.
                    fill(categorySpinner, categoryIds, obj.getJSONArray("categories"), "name");
                    fill(languageSpinner, languageIds, obj.getJSONArray("languages"), "language");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(UploadActivity.this, "Server Access Failure", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                return params;
            }
        });
    }

    /**
     * Rebuilds one id list and gives its spinner a new adapter of names, in the same order. For
     * example, [{"id":2,"name":"A"},{"id":5,"name":"B"}] gives ids ["2","5"] and names ["A","B"],
     * so choosing "B" sends "5". getString also turns numeric ids into text.
     */
    public void fill(Spinner spinner, ArrayList<String> ids, JSONArray items, String nameField) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        // Cleared in place because the field passed in is the list the upload button reads from
        // later.
        ids.clear();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("id"));
            names.add(items.getJSONObject(i).getString(nameField));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Posts the picked video with its title, category and language under the current session.
     */
    public void upload(final String title, final String category, final String language) {
        // Final so that getParams in the anonymous request can capture it. It is assigned only
        // after the whole file has been read.
        final String video;
        try {
            InputStream in = getContentResolver().openInputStream(videoUri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream. The whole
            // file ends up in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            video = Base64Util.encode(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not read the video", Toast.LENGTH_SHORT).show();
            return;
        }
        final String filename = videoUri.getLastPathSegment();
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/upload.php");
        // Marks any cached response for this URL as expired, so the result comes from the server.
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UrlBuilder.log("response=", response, "upload");
                // The dialog is dismissed first, so it closes whatever the response holds.
                progressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // Reports success to a caller that started this screen for a result.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (status.equals("logout")) {
                        // A "logout" status means the server rejected the session. The app logs
                        // out and this screen closes.
                        app.logout();
                        Toast.makeText(getApplicationContext(), "You are logged out. Please login again",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Any other status shows the server's message and keeps the screen open,
                        // so the user can try again.
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Access Failure", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session user id and access token identify the uploader to the server.
                params.put("id", app.getSessionUserId());
                params.put("accessToken", app.getAccessToken());
                params.put("title", title);
                params.put("category", category);
                params.put("language", language);
                params.put("video", video);
                params.put("filename", filename);
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                return params;
            }
        };
        // A video body takes longer than the other calls: one minute, no retry (a retry would
        // upload it twice).
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Not cancellable, so the back button and touches outside cannot dismiss it. Only the
        // response listeners close it.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Uploading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        app.addToRequestQueue(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
