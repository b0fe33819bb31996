/*
 * Lists users with infinite scrolling. Rows read a user's picture URL from description, name from
 * title, handle from thumbnail, bio from url, verified flag from views and follow state from
 * selected, while a null entry renders a progress row. A scroll listener calls loadMoreListener
 * when the last visible row comes within threshold of the end, and the loading flag blocks further
 * calls until the owner clears it. Tapping a row opens that user's profile, and the follow button
 * posts a follow toggle whose result is written back into the item.
 */
package app.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.R;
import com.renlerel.dp.videostatus.UserProfileActivity;

import app.feed.LoadMoreListener;
import app.model.VideoItem;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 0;
    /**
     * Number of rows from the end at which another page is requested.
     */
    public int threshold = 5;
    public int totalItemCount, lastVisibleItem;
    /**
     * Set to true when a load is triggered; nothing in this class clears it, so the owner must set
     * it back to false after adding a page before the next load can fire.
     */
    public boolean loading;
    /**
     * May be null; the near-end condition then only sets loading.
     */
    public LoadMoreListener loadMoreListener;
    /**
     * null entries render as progress rows; every other entry must be a user item.
     */
    public List<VideoItem> items;

    public Context context;
    public App app;

    public UserListAdapter(List<VideoItem> items, Context context, RecyclerView recyclerView) {
        this.context = context;
        this.app = App.instance;
        this.items = items;

        // The scroll listener is attached only when a LinearLayoutManager, or a subclass, is
        // already set on the RecyclerView.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            // Example: with 30 items and threshold 5, last visible position 24
                            // gives 30 <= 29, which fails; at position 25, 30 <= 30 holds and one
                            // load is requested.
                            if (!loading
                                    && (totalItemCount <= lastVisibleItem
                                    + threshold)) {
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                // Set even without a listener, so a listener attached later does
                                // not fire until loading is reset.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a progress row; every other entry is drawn as a user.
        return items.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_PROG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
        // Any other view type falls back to a user row, although getItemViewType returns only the
        // two types above.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
        return new UserViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Posts a follow toggle for profileId. The button stays disabled until a listener runs, and on
     * "success" the returned "follow" value (false when missing) sets both the label and the
     * selected flag of the item at position.
     */
    public void followUser(final String profileId, final TextView view, final int position) {
        view.setEnabled(false);
        Log.d("app", "package=" + app.getPackageName());
        String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/followunfollow.php");
        // Marks any cached entry for this URL as fully expired, so a stale reply is not reused.
        app.getRequestQueue().getCache().invalidate(url, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        view.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A body without "status", or one that is not JSON, lands in the catch
                            // and shows "Server Error".
                            if (jsonObject.getString("status").equals("success")) {
                                boolean result = jsonObject.optBoolean("follow", false);
                                if (result) {
                                    view.setText("Following");
                                } else
                                    view.setText("Follow");

                                // Stored in the item so the label survives rebinding after
                                // scrolling.
                                items.get(position).selected = result;
                                // notify observers that the list changed
                                notifyDataSetChanged();
                            } else if (jsonObject.getString("status").equals("logout")) {
                                app.logout();
                                Toast.makeText(context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                            } else {
                                // getString throws when "message" is absent, which also ends in
                                // the "Server Error" toast.
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network failure only the button is re-enabled; the label and the item are
                // left unchanged.
                view.setEnabled(true);

            }
        }) {
            @Override
            public void addMarker(String name) {
                super.addMarker(name);
                if (name.equals("network-http-complete")) {
                } else if (name.equals("cache-hit")) {
                }
            }

            @Override
            public Map<String, String> getParams() {

                // Form fields for the POST: signature hash, package name, session user id, target
                // profile id and access token. The + "" turns a null id into the text "null".
                Map params = new HashMap<String, String>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("userid", app.getSessionUserId() + "");
                params.put("profile_id", profileId + "");
                params.put("accessToken", app.getAccessToken());

                // A copy without key and accessToken exists only for the debug log; the returned
                // params still carry both.
                JSONObject jsonObject = new JSONObject(params);
                jsonObject.remove("key");
                jsonObject.remove("accessToken");
                Log.d("full screen", "pARAMS=" + jsonObject);
                return params;
            }
        };
        // Applied before the request is enqueued: 18000 ms timeout, 1 retry, backoff 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringRequest);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Progress rows fail this check and need no binding.
        if (viewHolder instanceof UserViewHolder) {
            final UserViewHolder holder = (UserViewHolder) viewHolder;
            VideoItem videoItem = items.get(position);
            // A null or empty picture URL shows the default icon without calling Glide; otherwise
            // the image is cropped to a circle, with the default icon as placeholder and error
            // image.
            if (videoItem.description == null || videoItem.description.equalsIgnoreCase("")) {
                holder.imageView.setImageResource(R.drawable.icon_profile_pic);
            } else {
                RequestBuilder<?> imageRequest = Glide.with(context)
                        .load(videoItem.description).placeholder(R.drawable.icon_profile_pic)
                        .error(R.drawable.icon_profile_pic);
                imageRequest.apply(RequestOptions.circleCropTransform()).into(holder.imageView);


            }
            holder.nameView.setText(videoItem.title);
            // A views value of 0 clears the end drawable and any other value shows the verified
            // badge; clearing matters because recycled rows keep earlier drawables.
            if (videoItem.views == 0) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
            // For example, a thumbnail of "user1" is shown as "@user1".
            holder.usernameView.setText(UrlBuilder.start("@").append(videoItem.thumbnail).toString());
            holder.bioView.setText(videoItem.url);
            // url must not be null; an empty bio hides the view so it takes no space.
            if (videoItem.url.isEmpty()) {
                holder.bioView.setVisibility(View.GONE);
            } else {
                holder.bioView.setVisibility(View.VISIBLE);
            }
            if (videoItem.selected) {
                holder.followButton.setText("Following");
            } else
                holder.followButton.setText("Follow");
            // Hides the follow button on the current user's own row; getSessionUserId() must not be null.
            if (app.getSessionUserId().equalsIgnoreCase(videoItem.id)) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            // Positions are stored in tags and read back on tap, so recycled views report the row
            // they were last bound to.
            holder.layoutView.setTag(position);
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile screen with the row's user id under the "userid" extra.
                    int position = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("userid", items.get(position).id);
                    context.startActivity(intent);
                }
            });
            holder.followButton.setTag(position);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the Integer set during binding; parsing it gives the row index
                    // whose id and item followUser uses.
                    int position = Integer.parseInt(v.getTag().toString());
                    followUser(items.get(position).id, (TextView) v, position);
                }
            });
        }
    }

    /**
     * Holds no fields; the progress_item layout is shown as inflated.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Views of one user row; all of them are looked up once, when the holder is created.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView usernameView;
        public TextView bioView;
        public TextView followButton;
        public ImageView imageView;
        public LinearLayout layoutView;

        public UserViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            bioView = (TextView) itemView.findViewById(R.id.bio);
            TextView lineView = (TextView) itemView.findViewById(R.id.line);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            layoutView = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }
}
