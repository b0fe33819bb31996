/*
 * Shows a list of user rows built from VideoItem objects whose fields carry user data: description
 * is the picture URL, title the name, thumbnail the handle, url the bio, views the verified flag
 * and selected the follow state. Tapping a row's button calls followUser, which posts to the
 * follow endpoint and, on success, writes the returned state into the item and rebinds the list.
 * Each row's position is stored as a view tag, so click handlers read the index at tap time.
 */
package app.feed.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import app.model.VideoItem;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with the caller; followUser changes its items in place. Entries must not
     * be null, since binding reads their fields directly.
     */
    public List<VideoItem> items;

    public Context context;
    public App app;

    public FollowAdapter(List<VideoItem> items, Context context) {
        this.context = context;
        this.app = App.instance;
        this.items = items;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
        return new UserViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Toggles following for profileId on the server. The server decides the new state and returns
     * it as "follow", so the same call both follows and unfollows. view is the tapped button and
     * position the row whose item is updated.
     */
    public void followUser(final String profileId, final TextView view, final int position) {
        // Stays disabled until one of the listeners runs, so repeated taps cannot queue duplicate
        // requests.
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
                            // Only "success" updates the label and the item; a response without a
                            // "status" key throws JSONException, which is reported and leaves the
                            // row unchanged.
                            if (jsonObject.getString("status").equals("success")) {
                                // A missing "follow" key counts as false, so the button then reads
                                // "Follow".
                                boolean result = jsonObject.optBoolean("follow", false);
                                if (result) {
                                    view.setText("Following");
                                } else
                                    view.setText("Follow");

                                // Keeping the state in the item keeps the label correct when the
                                // row is rebound after scrolling, since binding derives the label
                                // from the item.
                                items.get(position).selected = result;
                                // notify observers that the list changed
                                notifyDataSetChanged();
                            } else if (jsonObject.getString("status").equals("logout")) {
                                app.logout();
                                Toast.makeText(context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                            } else {
                                // getString throws when "message" is absent, which lands in the
                                // catch below and shows "Server Error".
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
                // Network failures only re-enable the button; the label and the item keep their
                // previous state.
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
                // profile id and access token. The + "" turns a null id into the text "null"
                // rather than a null value.
                Map params = new HashMap<String, String>();
                params.put("key", app.getSignatureHash());
                params.put("package", app.getPackageName());
                params.put("userid", app.getSessionUserId() + "");
                params.put("profile_id", profileId + "");
                params.put("accessToken",app.getAccessToken());

                // A copy without key and accessToken is built only for the debug log; params
                // itself still carries both.
                JSONObject jsonObject = new JSONObject(params);
                jsonObject.remove("key");
                jsonObject.remove("accessToken");
                Log.d("full screen", "pARAMS=" + jsonObject);
                return params;
            }
        };
        // Set before the request is queued: 18000 ms timeout, 1 retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringRequest);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Every row is a UserViewHolder, because onCreateViewHolder creates no other type.
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        VideoItem videoItem = items.get(position);
        // A null or empty picture URL shows the default profile icon without calling Glide.
        if (videoItem.description == null || videoItem.description.equalsIgnoreCase("")) {
            holder.imageView.setImageResource(R.drawable.icon_profile_pic);
        } else {
            RequestBuilder<?> imageRequest = Glide.with(context)
                    .load(videoItem.description).placeholder(R.drawable.icon_profile_pic)
                    .error(R.drawable.icon_profile_pic);
            imageRequest.apply(RequestOptions.circleCropTransform()).into(holder.imageView);


        }
        holder.nameView.setText(videoItem.getTitle());
        // A views value of 0 clears the end drawable and any other value shows the verified badge;
        // clearing matters because a recycled row keeps the drawable from its earlier bind.
        if (videoItem.getViews() == 0) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        // For example, a thumbnail of "user1" is shown as "@user1".
        holder.usernameView.setText(UrlBuilder.start("@").append(videoItem.getThumbnail()).toString());
        holder.bioView.setText(videoItem.url);
        // url must not be null; an empty bio hides the view so it takes no space.
        if (videoItem.url.isEmpty()) {
            holder.bioView.setVisibility(View.GONE);
        } else {
            holder.bioView.setVisibility(View.VISIBLE);
        }
        if (videoItem.isSelected()) {
            holder.followButton.setText("Following");
        } else
            holder.followButton.setText("Follow");

        // The position goes into the tag and is read back on tap, so each recycled view reports
        // the row it was last bound to.
        holder.layoutView.setTag(position);
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int  position=Integer.parseInt(v.getTag().toString());
            }
        });
        holder.followButton.setTag(position);
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer set during binding; parsing its string gives the row
                // index passed to followUser.
                int position = Integer.parseInt(v.getTag().toString());
                followUser(items.get(position).id, (TextView) v, position);
            }
        });
    }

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
