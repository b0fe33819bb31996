/*
 * Shows a share screen for the video that App holds as current. From it the user can send the
 * video to a chosen app, save it, set it as a live wallpaper, copy a link or report it. When no
 * downloaded file exists yet, a button starts DownloadProgressActivity for a result.
 * onActivityResult then stores the returned path in the file field, finishes the pending share or
 * wallpaper step, and posts a download count through registerDownload. On Android M and later,
 * downloadOrShare checks the external storage write permission before anything else, and the
 * interstitial shows on back press only once a file exists.
 */
package com.renlerel.dp.videostatus;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import app.util.UrlBuilder;
import app.feed.AdManager;
import app.feed.Base64Util;
import app.databinding.ShareDialogBaseBinding;
import app.model.VideoItem2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DownloadActivity extends AppCompatActivity {

    public ShareDialogBaseBinding binding;

    /**
     * Set only from a DownloadProgressActivity result and null until then; whether it exists
     * decides if a button reuses the download or starts a new one.
     */
    public File file;

    public VideoItem2 videoInfo;

    public App app;
    
    public AdManager adHelper;

    /**
     * Request code 10 comes from downloadOrShare and 11 from the wallpaper button. The result code
     * is passed on to this activity's own caller. On either success the download is registered
     * even if the file turns out to be missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        if(requestCode == 10 && resultCode == Activity.RESULT_OK){
            file = new File(data.getStringExtra("path"));
            Log.d("download", "path=" + file.getAbsolutePath());
            // The share flag and package were put on the intent that started
            // DownloadProgressActivity, and they come back here because that activity returns the
            // same intent with "path" added.
            if(data.getBooleanExtra("share", false) && file.exists()){
                shareVideo(data.getStringExtra("pkg"), file);
            }

            registerDownload(videoInfo.id + "");

        } else if(requestCode == 11 && resultCode == Activity.RESULT_OK){
            file = new File(data.getStringExtra("path"));
            Log.d("download", "path=" + file.getAbsolutePath());
            if(file.exists()){
                setAsLiveWallpaper();
            }

            registerDownload(videoInfo.id + "");

        }
    }

    /**
     * super.onBackPressed finishes the activity first; the interstitial shows only after a file
     * exists and the ad reports itself loaded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(file!=null && file.exists() && adHelper.isInterstitialLoaded()){
            adHelper.showLoadedInterstitial();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_download);
        // adHelper has to exist before initAds, which loads the interstitial through it.
        adHelper = new AdManager(this);
        initAds();
        app = App.instance;
        // A full-size transparent window lets the layout's own background decide what of the
        // previous screen shows through.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        videoInfo = app.getCurrentVideo();

        binding.backButton.setOnClickListener(v -> onBackPressed());

        // Each app button targets one fixed package. The download button passes share false, and
        // the share button passes an empty package, so shareVideo sets no target app.
        binding.whatsappButton.setOnClickListener(v -> downloadOrShare("com.whatsapp", true));
        binding.facebookButton.setOnClickListener(v -> downloadOrShare("com.facebook.katana", true));
        binding.tiktokButton.setOnClickListener(v -> downloadOrShare("com.zhiliaoapp.musically", true));
        binding.messengerButton.setOnClickListener(v -> downloadOrShare("com.facebook.orca", true));
        binding.instagramButton.setOnClickListener(v -> downloadOrShare("com.instagram.android", true));
        binding.downloadButton.setOnClickListener(v -> downloadOrShare("", false));
        binding.shareButton.setOnClickListener(v -> downloadOrShare("", true));

        // Reuses an existing file; otherwise it downloads under request code 11 with no share or
        // package extras.
        binding.wallpaperButton.setOnClickListener(v -> {

            if(file != null && file.exists()){
                setAsLiveWallpaper();
            } else {
                Intent intent = new Intent(DownloadActivity.this, DownloadProgressActivity.class);
                intent.putExtra("url", videoInfo.videoUrl);
                intent.putExtra("title", videoInfo.title);
                startActivityForResult(intent, 11);
            }

        });

        binding.copyLinkButton.setOnClickListener(v -> {
            try {
                // The id passes through Base64Util.encode before it goes into the query string; an exception
                // from it is reported as a link failure.
                String url = "https://video-links.example/videostatus.php?id=" + Base64Util.encode(videoInfo.id + "");
                copyToClipboard("Check this video status\n\n" + videoInfo.title + "\n\n" + url);
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to create link", Toast.LENGTH_LONG).show();
            }
        });

        binding.reportButton.setOnClickListener(view -> {
            Intent reportIntent = new Intent(DownloadActivity.this, ReportActivity.class);
            reportIntent.putExtra("id", videoInfo.id);
            startActivity(reportIntent);
        });

        // A second AdManager drives the banner, keeping its listener and ids apart from adHelper's
        // interstitial.
        AdManager bannerAds = new AdManager(this);
        RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        AdManager.BannerListener bannerListener = new BannerFallbackListener(bannerAds, bannerContainer);
        bannerAds.fallbackEnabled = true;
        bannerAds.facebookBannerId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
        bannerAds.admobBannerId = "YOUR_ADMOB_BANNER_UNIT_ID";
        bannerAds.bannerListener = bannerListener;
        // pick the banner network at random
        if (new Random().nextBoolean()) {
            bannerAds.showFacebookRectangle(bannerContainer, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
        } else {
            bannerAds.showAdmobRectangle(bannerContainer, "YOUR_ADMOB_BANNER_UNIT_ID");
        }
    }

    /**
     * Code 2 matches requestWritePermission. An empty grantResults, as from a cancelled request,
     * counts as a denial, and a denial offers a dialog that asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("Provide Permission to upload videos");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Provide Permission", (dialog, which) -> requestWritePermission());
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> Toast.makeText(getApplicationContext(), "Video will not be uploaded", Toast.LENGTH_SHORT).show());

                builder.show();
            }
        }

    }


    /**
     * The callbacks do nothing; readiness is checked later through isInterstitialLoaded in
     * onBackPressed.
     */
    public void initAds(){
        
        adHelper.showInterstitial(
            "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID",
            "YOUR_ADMOB_INTERSTITIAL_UNIT_ID",
            true,
            new AdManager.AdCallback() {
              @Override
              public void onAdLoaded() {}
              
              @Override
              public void onAdFailed() {}
            });
    }

    /**
     * It is reached only after downloadOrShare's SDK check or from the denial dialog. Both
     * branches request the same permission under code 2, and the rationale case only adds a toast
     * first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestWritePermission() {
        if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for loading video.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Needs file to be non-null and present, which both callers check. The video is copied to a
     * fixed name in the app's files directory, replacing any earlier copy. The system live
     * wallpaper picker is then opened, preset to LiveWallpaperService.
     */
    public void setAsLiveWallpaper(){
        String dest = getFilesDir().getPath() + File.separator + "livewallpaper.mp4";
        File destFile = new File(dest);
        try {
            try (InputStream in = new FileInputStream(file)) {
                try (OutputStream out = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }

            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

            String packageName = LiveWallpaperService.class.getPackage().getName();
            String className = LiveWallpaperService.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));

            startActivity(intent);

        }  catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Some error occured", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty packagename leaves the receiving app unset. A failed start, such as a target
     * package that is not installed, ends in a toast instead of a crash.
     */
    public void shareVideo(String packagename, File file){

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Type and target app hold for both forms of the file's Uri.
        share.setType("video/*");
        if(!packagename.equals("")) share.setPackage(packagename);

        // From Android N on, a file Uri handed to another app throws, so a FileProvider content
        // Uri with authority "<package>.provider" and a read grant is used instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }else {
            Uri uri = FileProvider.getUriForFile(DownloadActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            DownloadActivity.this.startActivity(share);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(DownloadActivity.this, "App is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the signature hash, package name and video id as form fields to the URL UrlBuilder
     * makes for api/adddownload.php. The reply is only logged, and errors are only printed.
     */
    public void registerDownload(String id){

        Log.d("app", "package=" + app.getPackageName());
        Log.d("app", "Key=" + app.getSignatureHash());

        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/adddownload.php");

        Log.d("fullscreen", "download url=" + url);

        // Marks any cached entry for this URL fully expired, so the queue does not answer the POST
        // from a stored response.
        app.getRequestQueue().getCache().invalidate(url, true);

        Request<String> request = new StringRequest(Request.Method.POST, url, response -> {

            Log.d("ondownload", "response=" + response);

        }, error -> {

            error.printStackTrace();

        }
        ){
            @Override
            public Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("key",app.getSignatureHash());
                params.put("package",app.getPackageName());
                params.put("id", id);
                return params;
            }


        };

        // Allows 18 seconds per attempt, with the library's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        app.addToRequestQueue(request);
    }

    /**
     * Three outcomes follow. Without the permission it is requested and nothing else happens, so
     * the user must tap again after granting. An existing file is shared again or just reported.
     * Otherwise the video downloads under request code 10.
     */
    public void downloadOrShare(String packageName, boolean share){

        int hasWritePermission = 0;
        // Below Android M the permission is granted at install, so it is treated as held.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            hasWritePermission = 1;
        } else {
            hasWritePermission = (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }
        if (hasWritePermission == 0) {

            requestWritePermission();

        } else if (file != null && file.exists()){
            if(share){
                shareVideo(packageName, file);
            } else {
                Toast.makeText(getApplicationContext(), "Video is already downloaded", Toast.LENGTH_LONG).show();
            }

        } else {

            Intent intent = new Intent(this, DownloadProgressActivity.class);
            intent.putExtra("url", videoInfo.videoUrl);
            intent.putExtra("title", videoInfo.title);
            intent.putExtra("share", share);
            intent.putExtra("pkg", packageName);
            startActivityForResult(intent, 10);
        }

    }

    /**
     * The banner container's listener: when both rectangles fail, AdManager shows a banner there instead.
     */
    public static class BannerFallbackListener implements AdManager.BannerListener {
        public final AdManager adManager;
        public final RelativeLayout container;

        public BannerFallbackListener(AdManager adManager, RelativeLayout container) {
            this.adManager = adManager;
            this.container = container;
        }
    }

    /**
     * Any exception from the clipboard service ends in a "Failed to Copy" toast instead of a
     * crash.
     */
    public final void copyToClipboard(String sharedData) {

        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", sharedData);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Link is Copied", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to Copy", Toast.LENGTH_SHORT).show();
        }
    }

}
