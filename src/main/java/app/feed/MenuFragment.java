package app.feed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.LanguageSelectionActivity;
import com.renlerel.dp.videostatus.LegalActivity;
import com.renlerel.dp.videostatus.LoginActivity;
import com.renlerel.dp.videostatus.R;
import com.renlerel.dp.videostatus.UploadActivity;

import common.util.UrlBuilder;

/**
 * Settings menu: rating, sharing, legal pages, suggestions, upload and logout.
 */
public class MenuFragment extends Fragment {

    public App app;
    public TextView logoutButton, uploadButton;

    public ProgressDialog logoutDialog;




    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        app = App.instance;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        // The return value is unused.
        app.getPrefs();
        logoutButton = (TextView) v.findViewById(R.id.logout);
        uploadButton = (TextView) v.findViewById(R.id.upload_videos);

        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentT = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renlerel.dp.videostatus"));
                a(intentT, null);
            }
        });

        v.findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opening the store link can throw when no app handles the market scheme, so
                    // the error is only logged.
                    Intent intentT = new Intent(Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:Example+Studio"));
                    a(intentT, null);
                }catch (Exception e){
                e.printStackTrace();
                }

            }
        });

        v.findViewById(R.id.suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the suggestion dialog by setting the builder's fields directly, then
                // shows it.
                b.b.k.k.a_2 builder = new b.b.k.k.a_2(h());
                AlertController.b_2 params = builder.a;
                params.f = "Suggestions!";
                params.h = "Do you have Suggestions for us?";
                params.i = "Mail us";
                params.k = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.fromParts("mailto", "feedback@mail.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Video Status 2020 Suggestion");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        a(Intent.createChooser(intent, "Send email..."), null);
                    }
                };
                params.l = "No";
                // The "No" button has an empty handler; pressing it only closes the dialog.
                params.n = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                };
                params.c = android.R.drawable.ic_dialog_info;
                builder.b();

            }
        });


        // Upload and logout are shown only when logged in. This is decided when the view is
        // created, so a login elsewhere shows here only after the view is rebuilt.
        if (app.isLoggedIn()) {
            uploadButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }

        v.findViewById(R.id.upload_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (app.isLoggedIn()) {
                    Intent i = new Intent(h(), UploadActivity.class);
                    a(i, null);
                } else {

                    Intent i = new Intent(h(), LoginActivity.class);

                    // Request code 6 marks a login started from the upload button.
                    a(i, 6, null);

                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/logout.php");
                app.getRequestQueue().getCache().invalidate(url, true);
                Request<String> stringRequest = new LogoutRequest(MenuFragment.this, Request.Method.POST, url,
                        new LogoutResponseListener(MenuFragment.this),
                        new LogoutErrorListener(MenuFragment.this));
                // The timeout is 30 seconds with one retry; the dialog below cannot be cancelled
                // and is closed only by the response or error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                app.addToRequestQueue(stringRequest);
                logoutDialog = ProgressDialog.show(h(), "Logging out", "Please wait...", false, false);
                logoutDialog.show();
            }
        });

        v.findViewById(R.id.dmca_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(h(), LegalActivity.class);
                i.putExtra("title", "DMCA Policy");
                i.putExtra("url", "https://legal.example/android/policies/dmca.html");
                a(i, null);
            }
        });
        v.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(h(), LegalActivity.class);
                i.putExtra("title", "Privacy Policy");
                i.putExtra("url", "https://legal.example/android/policies/privacy-policy.html");
                a(i, null);
            }
        });
        v.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(h(), LegalActivity.class);
                i.putExtra("title", "Terms and Conditions");
                i.putExtra("url", "https://legal.example/android/policies/terms.html");
                a(i, null);
            }
        });

        v.findViewById(R.id.content_preference).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(h(), LanguageSelectionActivity.class);
                a(i, null);
            }
        });

        v.findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "Video Status 2020 - Check this awesome app for Video Status\n" +
                                "https://play.google.com/store/apps/details?id=com.renlerel.dp.videostatus"
                );
                share.setType("text/plain");
                a(share, null);

            }
        });


        // The container is looked up but not used.
        RelativeLayout mainLayout =(RelativeLayout)v.findViewById(R.id.banner_container);


        return v;
    }
}
