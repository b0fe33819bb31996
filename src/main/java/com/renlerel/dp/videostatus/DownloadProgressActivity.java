/*
 * Downloads the video at the "url" extra into a folder on external storage while showing progress,
 * then returns the saved path to its caller. onCreate reads the extras and starts DownloadTask at
 * once. The task streams into a file named from the title and a timestamp, publishes a percentage
 * when the length is known, and asks the media scanner to index the result. onPostExecute finishes
 * with RESULT_OK and the caller's intent plus "path", or with a toast and no result. A confirmed
 * back press or destruction cancels the task.
 */
package com.renlerel.dp.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.feed.ProgressUpdater;
import app.feed.ScanListener;
import app.databinding.BaseTextBinding;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadProgressActivity extends AppCompatActivity {

    public BaseTextBinding binding;
    /**
     * Written by the task on its background thread and read in onPostExecute on the main thread.
     */
    public File file;
    public String videoUrl, videoTitle;
    public AsyncTask<String, String, String> downloadTask;


    /**
     * super is not called, so back alone never leaves. Only "Yes" finishes, and onDestroy then
     * cancels the task.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Cancel Download!")
                .setMessage("Do you really want to cancel download?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("Yes", (dialog, whichButton) -> finish())
                .setNegativeButton("No", (dialog, which) -> {

                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_download_progress);

        videoUrl = getIntent().getStringExtra("url");
        videoTitle = getIntent().getStringExtra("title");

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Started with no parameters; the task reads videoUrl and videoTitle from the fields
        // instead of f_url.
        downloadTask = new DownloadTask().execute();
    }

    /**
     * cancel(true) also interrupts the worker thread, and the read loop checks isCancelled between
     * chunks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(downloadTask != null)
                downloadTask.cancel(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * failed is set in doInBackground and read in onPostExecute. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so a cancelled run neither toasts nor sets a result.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        public boolean failed = false;
        public final DownloadProgressActivity activity = DownloadProgressActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... progress) {

            // Progress arrives as a percentage string, and zero is skipped.
            if(Integer.parseInt(progress[0])>0)
                runOnUiThread(new ProgressUpdater(this, progress));

        }

        @Override
        public String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(videoUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer, from the connection opened above
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                // The folder is created on first use.
                File exportDir = new File(Environment.getExternalStorageDirectory() + "/Video Status 2020");
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                // The extension is that of the URL's file name, without a query string; a name
                // without one takes the extension of the type the server sends.
                String ext = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
                if (ext.isEmpty()) {
                    String typeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(connection.getContentType());
                    if (typeExt != null) ext = typeExt;
                }
                Date now = new Date();

                // Spaces in the title become underscores, then day-month-year_hour-minute-second
                // is appended before the dot and extension. For example, "My Clip" with "mp4"
                // gives "My_Clip" + timestamp + ".mp4".
                String videoName = videoTitle.replace(" ", "_") + new SimpleDateFormat("ddMMyyyy_HHmmss").format(now) + "." + ext;
                file = new File(exportDir.getAbsolutePath() + "/" + videoName);
                // A title containing path segments such as "../" could resolve outside exportDir,
                // so any name not strictly inside it is rejected before a file is opened.
                if (!file.getCanonicalPath().startsWith(exportDir.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + videoName);
                }

                Log.e("path...", file.getAbsolutePath()+"");

                // Output stream to write file
                output = new FileOutputStream(file);

                byte[] data = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // A cancelled download stops here; the handler below removes the partial file.
                    if (isCancelled()) throw new IOException("Download cancelled");
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called; without a known length there
                    // is no percentage to show.
                    if (lenghtOfFile > 0)
                        publishProgress(total * 100 / lenghtOfFile +"");

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // The broadcast asks the media scanner to index the file; if sending it throws,
                // MediaScannerConnection scans the path instead.
                try {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    scanIntent.setData(contentUri);
                    sendBroadcast(scanIntent);
                }catch(Exception ex){
                    ex.printStackTrace();
                    MediaScannerConnection.scanFile(DownloadProgressActivity.this,
                            new String[] { file.toString() }, null,
                            new ScanListener(this));
                }

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                failed = true;
                // The streams are closed, and a file this run began writing is removed, so a
                // failed or cancelled download leaves nothing behind.
                try {
                    if (input != null) input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                // output is non-null only once this run opened the file, so only that file is
                // deleted.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    file.delete();
                }
            }

            return null;
        }

        /**
         * The "path" extra goes onto the intent this activity was started with, so the caller also
         * gets back its "share" and "pkg" extras.
         */
        @Override
        public void onPostExecute(String file_url) {
            if(failed){
                Toast.makeText(getApplicationContext(), "Unable to download. Please Retry", Toast.LENGTH_SHORT).show();

                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Video Downloaded and saved", Toast.LENGTH_SHORT).show();

                Intent intent = getIntent();
                intent.putExtra("path", file.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }

    }
}
