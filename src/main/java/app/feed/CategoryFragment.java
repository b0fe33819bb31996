/*
 * Shows two server-driven lists, a horizontal row of languages and a two-column grid of
 * categories, fetched together from api/categories.php. onCreate takes the App instance,
 * onCreateView inflates the views and binds each RecyclerView to an adapter built on this
 * fragment's own lists, and the first onResume starts loadCategories. loadCategories posts the
 * app's signature hash and package name through Volley, refills both lists from the JSON answer,
 * hands them to App and refreshes the adapters. A failure leaves the reload button visible, and
 * pressing it runs the same load again.
 */
package app.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.R;

import app.feed.adapter.CategoryAdapter;
import app.feed.adapter.LanguageAdapter;
import app.model.CategoryItem;
import app.model.LanguageItem;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    public RecyclerView categoriesList;
    public RecyclerView languageList;
    /**
     * The same list objects are passed to the adapters in onCreateView and to App after a load, so
     * clear() here empties the very lists those were given.
     */
    public ArrayList<CategoryItem> categories = new ArrayList<>();
    public ArrayList<LanguageItem> languages = new ArrayList<>();
    public ProgressBar loading;
    public App app;
    public LanguageAdapter languageAdapter;
    public CategoryAdapter categoryAdapter;

    public Button reload;
    public RelativeLayout loadingViews;
    /**
     * Set once the first onResume starts a load, so coming back to the fragment does not fetch
     * again; after that only the reload button refetches.
     */
    public boolean loaded = false;

    /**
     * Needs the views from onCreateView, since it touches them before the request and in both
     * callbacks. The spinner and loading area are shown and reload is hidden while the request
     * runs.
     */
    public void loadCategories() {
        loading.setVisibility(View.VISIBLE);
        reload.setVisibility(View.INVISIBLE);
        loadingViews.setVisibility(View.VISIBLE);
        Log.d("app", "package=" + app.getPackageName());
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/categories.php");
        // Fully expires any cache entry stored under this URL as its key before the request is
        // queued.
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                // The spinner is hidden for every answer, before the body is even parsed.
                loading.setVisibility(View.INVISIBLE);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    String status = jsonResponse.getString("status");

                    // Any other status, such as "error", only shows reload; both lists and the
                    // adapters keep their old contents.
                    if (status.equals("success")) {
                        categories.clear();
                        languages.clear();


                        // getString followed by new JSONArray accepts the field either as a JSON
                        // array or as a string that holds one.
                        JSONArray categoryArray = new JSONArray(jsonResponse
                                .getString("categories"));

                        JSONArray languageArray = new JSONArray(jsonResponse
                                .getString("languages"));


                        // Any item missing id, name or image aborts the whole parse; lists filled
                        // so far stay partly populated, and the handler below shows them.
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject categoryJson = categoryArray.getJSONObject(i);
                            CategoryItem item = new CategoryItem();
                            item.id = categoryJson.getInt("id");
                            item.title = categoryJson.getString("name");
                            item.imageUrl = categoryJson.getString("image");
                            categories.add(item);
                        }


                        for (int i = 0; i < languageArray.length(); i++) {
                            JSONObject languageJson = languageArray.getJSONObject(i);
                            LanguageItem item = new LanguageItem();
                            item.id = languageJson.getInt("id");
                            // Language names come from the "language" key, unlike categories,
                            // which use "name".
                            item.title = languageJson.getString("language");
                            languages.add(item);
                        }

                        app.setLanguageItems(languages);
                        app.setCategories(categories);


                        // The loading area is hidden only on this fully parsed success path; every
                        // failure path leaves it on screen.
                        loadingViews.setVisibility(View.GONE);

                        languageAdapter.items = languages;
                        languageAdapter.notifyDataSetChanged();
                        categoryAdapter.items = categories;
                        categoryAdapter.notifyDataSetChanged();
                    }
                    else {

                        reload.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    reload.setVisibility(View.VISIBLE);
                    // The lists may have been cleared or partly filled: the adapters must know.
                    languageAdapter.notifyDataSetChanged();
                    categoryAdapter.notifyDataSetChanged();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or HTTP error leaves both lists and adapters as they were; only the
                // spinner goes and reload appears.
                reload.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the POST form body: the app's signature hash under "key" and its package
                // name under "package".
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                return params;

            }
        };
        // The retry policy is set before the request is queued, so dispatch always uses it. 18000
        // ms is the per-attempt timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringRequest);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {




        // Each adapter is built on this fragment's own lists, so a later load only has to refill
        // them and call notifyDataSetChanged.
        final View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        languageList = (RecyclerView) rootView.findViewById(R.id.language_list);
        categoriesList = (RecyclerView) rootView.findViewById(R.id.categories_list);
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        reload = (Button) rootView.findViewById(R.id.reload);

        LinearLayout listViews = (LinearLayout) rootView.findViewById(R.id.listViews);

        loadingViews = (RelativeLayout) rootView.findViewById(R.id.loadingviews);

        categoriesList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryAdapter = new CategoryAdapter(categories, getActivity());
        categoriesList.setAdapter(categoryAdapter);


        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        languageList.setLayoutManager(horizontalLayoutManagaer);


        languageAdapter = new LanguageAdapter(languages, getActivity());
        languageList.setAdapter(languageAdapter);
        // Reload reruns the full load, including clearing both lists on success.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the static App.instance here, so it is set before onResume's first load and
        // the request callbacks use it.
        app = App.instance;


    }




    @Override
    public void onResume() {
        super.onResume();

        // The flag is set right after queuing, not on success, so a failed first load is retried
        // only through the reload button.
        if (!loaded) {
            loadCategories();
            loaded = true;
        }

    }
}
