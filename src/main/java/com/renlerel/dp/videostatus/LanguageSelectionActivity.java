/*
 * Builds the language choice list for the content preference screen. onCreate opens the local
 * database and attaches an adapter to the shared `languages` list, then calls loadLanguages.
 * loadLanguages refills that same list from the server response and marks each entry checked when
 * its id is already stored locally. saveLanguages reads the checked flags back from the list, so
 * it sees whatever the list items hold when "set" is pressed.
 */
package com.renlerel.dp.videostatus;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.VideoListBinding;
import app.feed.DataAdapter;
import app.feed.adapter.LanguageSelectionAdapter;
import app.model.LanguageItem;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content preference: lists the server's languages, checked as the database's languages table
 * holds them; "set" stores the checked ones there and in App for the feeds' "language" parameter.
 */
public class LanguageSelectionActivity extends AppCompatActivity {

    public VideoListBinding binding;
    /**
     * The adapter is built over this exact list object. loadLanguages clears and refills it in
     * place, so notifyDataSetChanged is enough for the adapter to show the new entries.
     */
    public ArrayList<LanguageItem> languages = new ArrayList<>();
    public LanguageSelectionAdapter adapter;
    public DataAdapter dataAdapter;
    public App app;

    /**
     * Shows the loading layout and POSTs the key and package to api/categories.php. Only a
     * "success" status replaces the list. Any other status, or a network error, leaves the list as
     * it was.
     */
    public void loadLanguages() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/categories.php");
        // Marks any cached response for this URL as fully expired, so the list comes from the
        // network rather than from an earlier answer.
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading layout is hidden before parsing, so it also goes away when the
                // status is not "success" or the JSON fails to parse.
                binding.loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("status").equals("success")) {
                        // Stored ids come back as strings, so `item.id` is compared as text. For
                        // example, id 3 becomes "3" and is checked when "3" is in the list.
                        ArrayList<String> ids = dataAdapter.getLanguageIdList();
                        // getString turns whatever the "languages" value holds into text before it
                        // is parsed. Both a nested JSON array and a string that contains one
                        // therefore parse to the same array.
                        JSONArray languageArray = new JSONArray(jsonResponse.getString("languages"));
                        // Clearing first keeps a repeated load from appending duplicate entries.
                        languages.clear();
                        for (int i = 0; i < languageArray.length(); i++) {
                            JSONObject languageJson = languageArray.getJSONObject(i);
                            LanguageItem item = new LanguageItem();
                            item.id = languageJson.getInt("id");
                            item.title = languageJson.getString("language");
                            item.checked = ids.contains("" + item.id);
                            languages.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                binding.loadingLayout.setVisibility(View.GONE);
                Toast.makeText(LanguageSelectionActivity.this, "Unable to load languages", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Every call to this endpoint carries the app's signature hash and package name.
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                return params;
            }
        };
        app.addToRequestQueue(request);
    }

    /**
     * Replaces the languages table with the checked ids and hands the same list to App, which
     * the feeds send as "language".
     */
    public void saveLanguages() {
        // Collects the checked ids in list order, as text. For example, checked items with ids 1
        // and 4 give ["1", "4"].
        ArrayList<String> ids = new ArrayList<>();
        for (LanguageItem item : languages) {
            if (item.checked) {
                ids.add("" + item.id);
            }
        }
        // The delete and the inserts commit together. If a statement throws, endTransaction runs
        // without setTransactionSuccessful, which rolls back and keeps the previous rows.
        SQLiteDatabase database = dataAdapter.helper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("languages", null, null);
            for (String id : ids) {
                database.execSQL("INSERT INTO languages (id) VALUES (?)", new Object[]{id});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // App receives the ids joined by commas, such as "1,4". The updated flag is what makes
        // MainActivity.onResume refresh its feeds.
        app.setLanguages(TextUtils.join(",", ids));
        app.setLanguageUpdated(true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (VideoListBinding) DataBindingUtil.setContentView(this, R.layout.activity_language_selection);
        app = App.instance;
        // The database has to be created and opened before loadLanguages, because its response
        // callback reads the stored id list through dataAdapter.
        dataAdapter = new DataAdapter(this);
        dataAdapter.createDatabase();
        dataAdapter.openDatabase();

        // The adapter shares the `languages` field, so later changes to that list reach it.
        adapter = new LanguageSelectionAdapter(languages, this);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(adapter);
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguages();
            }
        });
        // Called last, so binding, dataAdapter and adapter all exist before any response arrives.
        loadLanguages();
    }

    @Override
    public void onDestroy() {
        // Closes the database helper that was opened in onCreate.
        dataAdapter.helper.close();
        super.onDestroy();
    }
}
