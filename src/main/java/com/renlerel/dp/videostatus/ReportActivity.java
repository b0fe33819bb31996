/*
 * Collects a report about one video and posts it to the server's report endpoint. onCreate binds
 * the form and installs a click handler that checks the inputs in a fixed order, stopping at the
 * first failure. It then maps the checked radio button to a category name and calls submitReport
 * with the video id from the launching intent. submitReport shows a progress dialog, then queues a
 * form POST whose success and error listeners dismiss that dialog and toast the server's message;
 * only a "success" status closes the screen. Logged-in users skip the name and email fields.
 */
package com.renlerel.dp.videostatus;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.util.UrlBuilder;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {

    public RadioGroup categoryGroup;
    public EditText descriptionInput;
    public EditText nameInput;
    public EditText emailInput;
    public Button reportButton;
    public ProgressDialog progressDialog;
    public App app;
    public Pattern emailPattern;
    public String emailRegex = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report Video");
        setContentView(R.layout.activity_report);
        app = App.instance;
        app.getPrefs();
        categoryGroup = (RadioGroup) findViewById(R.id.category);
        descriptionInput = (EditText) findViewById(R.id.description);
        nameInput = (EditText) findViewById(R.id.name);
        emailInput = (EditText) findViewById(R.id.email);
        reportButton = (Button) findViewById(R.id.report);

        // For a logged-in user the name sent comes from app.getName() through the hidden field,
        // and the hidden email field is never validated.
        if (app.isLoggedIn()) {
            nameInput.setText(app.getName());
            nameInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
        }
        emailPattern = Pattern.compile(emailRegex);

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears errors left from an earlier tap, so only the first failing field of this
                // tap is marked.
                descriptionInput.setError(null);
                nameInput.setError(null);
                emailInput.setError(null);

                if (descriptionInput.getText().toString().trim().isEmpty()) {
                    descriptionInput.setError("Required");
                    return;
                }
                if (!app.isLoggedIn()) {
                    if (nameInput.getText().toString().trim().isEmpty()) {
                        nameInput.setError("Required");
                        return;
                    }

                    if (emailInput.getText().toString().trim().isEmpty()) {
                        emailInput.setError("Required");
                        return;
                    } else if (!emailPattern.matcher(emailInput.getText()).find() || emailInput.getText().toString().contains(" ")) {
                        emailInput.setError("Invalid Email ID");
                        return;
                    }
                }
                String category;

                final int selectedId = categoryGroup.getCheckedRadioButtonId();


                // -1 means no radio button is checked, and nothing is sent until one is.
                if (selectedId == -1) {
                    Toast.makeText(getApplicationContext(), "Select any option", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    switch (selectedId) {
                        case R.id.sexual:
                            category = "Sexual";
                            break;
                        case R.id.violence:
                            category = "Violence";
                            break;
                        case R.id.copyright:
                            category = "Copyright";
                            break;
                        case R.id.other:
                            category = "Other";
                            break;
                        // A checked id outside the four known buttons sends an empty category.
                        default:
                            category = "";
                            break;
                    }
                }
                // Only the description is trimmed; name and email go as typed. The video id is the
                // intent's "id" extra as text, or "-1" when the extra is absent.
                submitReport(nameInput.getText().toString(), emailInput.getText().toString(), category, descriptionInput.getText().toString().trim(), "" + getIntent().getIntExtra("id", -1));

            }
        });
    }


    public void submitReport(final String name, final String email, final String category, final String description, final String videoId) {

        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/report.php");

        // Marks any Volley cache entry for this URL fully expired, so the POST is not answered
        // from a stored response.
        app.getRequestQueue().getCache().invalidate(url, true);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                UrlBuilder.log("response=", response, "register");
                // The dialog is dismissed before parsing, so a malformed body still clears it; a
                // JSON error then tells the user the report did not go through.
                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);

                    // Both "status" and "message" must be present. If either is missing, getString
                    // throws and the catch shows "Server Error", so even a success without a
                    // message leaves the screen open.
                    String status = jObj.getString("status");
                    if (status.equals("success")) {

                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(ReportActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;

                // Only ServerError responses are read for a JSON "message"; other failures, such as
                // a timeout or no connection, show a plain error.
                if ((error instanceof ServerError)) {
                    String errorr = null;
                    // With no response body, nothing beyond the dismissed dialog is shown; a body
                    // that is not JSON or lacks "message" is only printed to the log.
                    if (networkResponse != null) {
                        try {
                            // Decodes the body with the charset named in the response headers,
                            // falling back to UTF-8.
                            errorr = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject result = new JSONObject(errorr);
                            String message = result.getString("message");
                            Toast.makeText(ReportActivity.this, message, Toast.LENGTH_SHORT).show();
                            System.out.println("error" + result);
                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(ReportActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Volley calls this when building the POST body and form-encodes the map. The values
            // are the arguments captured by submitReport plus the session user id, package name
            // and signature hash from App.
            @Override
            public Map<String, String> getParams() {
                // Posting params to report url
                final Map<String, String> params1 = new HashMap<>();
                Log.d("login", "params");
                params1.put("category", category);
                params1.put("description", description);
                params1.put("name", name);
                params1.put("email", email);
                params1.put("video_id", videoId);
                params1.put("id", app.getSessionUserId());
                params1.put("package", app.getPackageName());
                params1.put("key", app.getSignatureHash());

                // The JSONObject only serves the log line below; the map is what is sent.
                JSONObject params = new JSONObject(params1);
                Log.d("register", "params=" + params);

                return params1;
            }


        };

        // The dialog is created and shown before the request is queued, so it exists by the time
        // either listener dismisses it; each submit replaces the field with a new dialog.
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Submitting Report..");
        progressDialog.show();

        app.addToRequestQueue(jsonObjReq);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
