/*
 * Builds the app menu: store links, legal pages, language choice, sharing, a suggestion mail
 * dialog, and upload and logout entries shown only to a logged-in user. Logout is a POST sent
 * through LogoutRequest. Its two listeners read logoutDialog, uploadButton and logoutButton back
 * from this fragment, close the dialog, and on success hide the buttons. Button visibility comes
 * from the login state each time the view is built.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.LanguageSelectionActivity;
import com.renlerel.dp.videostatus.LegalActivity;
import com.renlerel.dp.videostatus.LoginActivity;
import com.renlerel.dp.videostatus.R;
import com.renlerel.dp.videostatus.UploadActivity;

import app.util.UrlBuilder;

public class MenuFragment extends Fragment {

    /**
     * Taken from App.instance in onCreate, before onCreateView uses it.
     */
    public App app;
    /**
     * Public so LogoutResponseListener can hide both after a successful logout.
     */
    public TextView logoutButton, uploadButton;

    /**
     * Created on each logout click and dismissed by whichever logout listener runs.
     */
    public ProgressDialog logoutDialog;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = App.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        app.getPrefs();
        logoutButton = (TextView) v.findViewById(R.id.logout);
        uploadButton = (TextView) v.findViewById(R.id.upload_videos);

        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentT = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renlerel.dp.videostatus"));
                startActivity(intentT);
            }
        });

        v.findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app handles the market
                // scheme; the catch turns that into a logged stack trace.
                try {
                    Intent intentT = new Intent(Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:Example+Studio"));
                    startActivity(intentT);
                }catch (Exception e){
                e.printStackTrace();
                }

            }
        });

        v.findViewById(R.id.suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the suggestion dialog through the builder's setters, then
                // shows it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Suggestions!");
                builder.setMessage("Do you have Suggestions for us?");
                builder.setPositiveButton("Mail us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the
                        // subject is fixed and the body empty.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.fromParts("mailto", "feedback@mail.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Video Status 2020 Suggestion");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                });
                // The empty handler only closes the dialog, which AlertDialog does after any
                // button.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();

            }
        });


        // Within this fragment only this block makes the two buttons visible, and only the logout
        // answer hides them again.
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


                // Checked again at click time; a logged-out user goes to login with request code 6
                // instead of to upload.
                if (app.isLoggedIn()) {
                    Intent i = new Intent(getActivity(), UploadActivity.class);
                    startActivity(i);
                } else {

                    Intent i = new Intent(getActivity(), LoginActivity.class);

                    startActivityForResult(i, 6);

                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expires any cached entry under the logout URL key first, as the feed loads do.
                String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/logout.php");
                app.getRequestQueue().getCache().invalidate(url, true);
                Request<String> stringRequest = new LogoutRequest(MenuFragment.this, Request.Method.POST, url,
                        new LogoutResponseListener(MenuFragment.this),
                        new LogoutErrorListener(MenuFragment.this));
                // A thirty-second timeout with Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                app.addToRequestQueue(stringRequest);
                // The dialog cannot be cancelled, so only a logout listener closes it. It is
                // assigned right after queueing; with Volley's usual main-thread delivery, no
                // listener runs before this click handler returns.
                logoutDialog = ProgressDialog.show(getActivity(), "Logging out", "Please wait...", false, false);
                logoutDialog.show();
            }
        });

        // The three legal entries open the same LegalActivity and differ only in the "title" and
        // "url" extras it receives.
        v.findViewById(R.id.dmca_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LegalActivity.class);
                i.putExtra("title", "DMCA Policy");
                i.putExtra("url", "https://legal.example/android/policies/dmca.html");
                startActivity(i);
            }
        });
        v.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LegalActivity.class);
                i.putExtra("title", "Privacy Policy");
                i.putExtra("url", "https://legal.example/android/policies/privacy-policy.html");
                startActivity(i);
            }
        });
        v.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LegalActivity.class);
                i.putExtra("title", "Terms and Conditions");
                i.putExtra("url", "https://legal.example/android/policies/terms.html");
                startActivity(i);
            }
        });

        // Opens language selection; nothing here waits for its result.
        v.findViewById(R.id.content_preference).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LanguageSelectionActivity.class);
                startActivity(i);
            }
        });

        // Plain-text ACTION_SEND with the app name and store link, started without a chooser.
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
                startActivity(share);

            }
        });


        RelativeLayout mainLayout =(RelativeLayout)v.findViewById(R.id.banner_container);


        return v;
    }
}
