/*
 * Wraps DatabaseHelper to prepare the bundled SQLite file and read the languages table from it.
 * createDatabase must run first so the file exists, then openDatabase sets the database field that
 * both query methods read; until then the queries have no database to run on.
 */
package app.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class DataAdapter {

    public final Context context;
    public DatabaseHelper helper;
    public SQLiteDatabase database;


    public DataAdapter(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }

    /**
     * Turns an IOException from the helper into an Error, so a failed copy stops the caller;
     * returns this so openDatabase can be chained.
     */
    public DataAdapter createDatabase() throws SQLException {
        try {
            helper.createDatabaseIfNeeded();
        } catch (IOException mIOException) {
            Log.e("DataAdapter", mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Returns every id in the languages table as text; on an SQLException it returns the ids
     * gathered so far, possibly none.
     */
    public ArrayList<String> getLanguageIdList() {
        ArrayList<String> ids = new ArrayList<String>();
        try {


            String sql = "SELECT id FROM languages";
            Log.d("", "sql=" + sql);

            Cursor cursor = database.rawQuery(sql, null);
            Log.d("", "cursor size=" + cursor.getCount());
            while (cursor.moveToNext()) {

                ids.add(cursor.getString(0));

            }
            cursor.close();
        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "getTestData >>" + mSQLException.toString());

        }
        return ids;

    }

    /**
     * Same query, joined with commas, e.g. ids 2 and 5 give "2,5"; no rows give an empty string,
     * as does an SQLException.
     */
    public String getLanguageIds() {
        try {
            ArrayList<String> ids = new ArrayList<String>();

            String sql = "SELECT id FROM languages";
            Log.d("", "sql=" + sql);

            Cursor cursor = database.rawQuery(sql, null);
            Log.d("", "cursor size=" + cursor.getCount());
            while (cursor.moveToNext()) {

                ids.add(cursor.getString(0));

            }
            cursor.close();
            return TextUtils.join(",", ids);
        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "getTestData >>" + mSQLException.toString());
            return "";
        }
    }

    /**
     * Opens the file through the helper, closes it again with helper.close(), then keeps the
     * helper's readable handle, so database ends up owned by the helper.
     */
    public DataAdapter openDatabase() throws SQLException {
        try {
            helper.openDatabaseFile();
            helper.close();
            database = helper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }


}
