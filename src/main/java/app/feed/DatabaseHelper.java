/*
 * Installs a prebuilt SQLite file, vidifeed.db, from the app's assets into its databases directory
 * and opens it. createDatabaseIfNeeded copies the asset when the file is missing, or again when
 * the "version" number kept in default shared preferences is not 3, and then records 3. The
 * database field holds the handle from openDatabaseFile, which close() shuts along with the
 * helper's own.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    public SharedPreferences preferences;
    /**
     * Static and rewritten by each constructor, so it points at the data directory of the last
     * context given.
     */
    public static String databasePath = "";
    public final Context context;
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "vidifeed.db", null, 1);
        databasePath = context.getApplicationInfo().dataDir
                + "/databases/";
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    public final void copyDatabaseFromAssets() throws IOException {
        String outFileName = databasePath + "vidifeed.db";
        // Both streams are closed however the copy ends.
        try (InputStream mInput = context.getAssets().open("vidifeed.db");
             OutputStream mOutput = new FileOutputStream(outFileName)) {
            byte[] mBuffer = new byte[1024];
            int mLength;
            // Copies 1024 bytes at a time until read returns 0 or -1.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }


    public void createDatabaseIfNeeded() throws IOException {
        // mExist is read once, so re-copying in the first branch never also runs the second.
        boolean mExist = new File(databasePath + "vidifeed.db").exists();

        if (mExist) {
            Log.d("", "version code=" + getReadableDatabase().getVersion());

            // A missing preference reads as 1, so an existing file with no recorded version is
            // replaced, e.g. 1 != 3 triggers a copy.
            if (preferences.getInt("version", 1) != 3) {
                // The helper's handle is closed before its file is overwritten.
                this.close();
                copyDatabaseFromAssets();
                preferences.edit().putInt("version", 3).commit();
            }
        }

        if (!mExist) {

            // Opening through the helper creates the database file and its directory, so the
            // FileOutputStream in the copy has a place to write.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabaseFromAssets();
                // The version is recorded only after the copy, so after a failed copy the next run
                // copies again over the empty file.
                preferences.edit().putInt("version", 3).commit();
                Log.e("DataBaseHelper",  "createDatabase database created");

            } catch (IOException mIOException) {

                // A failed copy here becomes an Error, so only the existing-file branch throws
                // IOException to callers.
                throw new Error("ErrorCopyingDataBase");

            }
        }
    }

    /**
     * Opens the copied file directly, creating an empty one if it is missing, and returns whether
     * a handle came back.
     */
    public boolean openDatabaseFile() throws SQLException {
        String mPath = databasePath + "vidifeed.db";
        this.database = SQLiteDatabase.openDatabase(mPath, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        return database != null ? true : false;
    }

    @Override
    public synchronized void close() {
        // Closes the handle from openDatabaseFile first, then the helper's own connection.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        Log.d("", "onupgrade");

        // Deleting the file sends the rebuild through the missing-file branch of
        // createDatabaseIfNeeded.
        File file = new File(databasePath + "vidifeed.db");
        file.delete();

        try {
            createDatabaseIfNeeded();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
