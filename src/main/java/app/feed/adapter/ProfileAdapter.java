/*
 * Displays a mixed list in which each entry is a VideoItem2 (a video card), a View (an ad banner
 * hosted in a container row) or null (a loading spinner), and getItemViewType picks the layout
 * from the entry's type. Video cards store the video as the app's current video and then open the
 * player or download screen. When showDelete is set, cards also offer a delete button that asks
 * for confirmation, queues a delete request and shows progressDialog, which the delete listeners
 * passed with the request close. A scroll listener raises the loading flag near the end of the
 * list, and resetLoading clears it.
 */
package app.feed.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.DownloadActivity;
import com.renlerel.dp.videostatus.R;
import com.renlerel.dp.videostatus.VideoPlayerActivity;

import app.model.VideoItem2;
import app.util.UrlBuilder;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of rows from the end at which the scroll listener sets loading.
     */
    public int threshold = 5;
    public int totalItemCount, lastVisibleItem;
    /**
     * Set by the scroll listener and cleared only by resetLoading, so the near-end condition takes
     * effect once per reset.
     */
    public boolean loading;

    /**
     * Entries are VideoItem2, View or null. Any other non-null type is classed as a banner and
     * must be a View, or the cast during binding fails.
     */
    public List<Object> items;
    public Context context;
    public App app;
    public boolean showDelete = false;
    /**
     * Created by the delete confirmation; DeleteResponseListener and DeleteErrorListener reach it
     * through this field to dismiss it.
     */
    public ProgressDialog progressDialog;

    /**
     * noLoadMore skips the scroll listener entirely. Otherwise the listener is attached only if
     * the RecyclerView already has a LinearLayoutManager (a GridLayoutManager also counts, as a
     * subclass), so the layout manager must be set before this constructor runs.
     */
    public ProfileAdapter(Context context, List<Object> items, RecyclerView recyclerView, boolean noLoadMore, boolean showDelete) {
        this.items = items;
        this.context = context;
        this.app = App.instance;
        this.showDelete = showDelete;
        if (!noLoadMore) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();

                recyclerView
                        .addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                // Example: with 20 items, last visible position 15 and threshold
                                // 5, the test 20 <= 15 + 5 holds and loading becomes true; at
                                // position 14 it does not. Nothing beyond setting the flag happens
                                // here.
                                totalItemCount = layoutManager.getItemCount();
                                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                                Log.d("asasas", UrlBuilder.start("params osition=").append(lastVisibleItem).toString());
                                if (!loading
                                        && (totalItemCount <= lastVisibleItem
                                        + threshold)) {
                                    loading = true;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int VIEW_VIDEO = 1, VIEW_PROG = 0, VIEW_BANNER = 2;

    public void resetLoading() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // null must be tested first: instanceof is false for null, so a placeholder would
        // otherwise be classed as a banner.
        return (items.get(position) == null) ? VIEW_PROG : (items.get(position) instanceof VideoItem2 ? VIEW_VIDEO : VIEW_BANNER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == VIEW_PROG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        } else {
            // Banner rows get an empty container; the ad View itself is attached during binding.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
            return new BannerViewHolder(view);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoViewHolder) {
            VideoItem2 video = (VideoItem2) items.get(position);
            // Placeholder and error image are the same loading drawable, so a failed load keeps
            // showing it.
            RequestBuilder<?> imageRequest = Glide.with(context).load(video.videoThumb).placeholder(R.drawable.loading_horizontal)
                    .error(R.drawable.loading_horizontal);
            imageRequest.into(((VideoViewHolder) holder).thumbnailView);
            ((VideoViewHolder) holder).categoryView.setText(video.categoryName);
            ((VideoViewHolder) holder).downloadsView.setText(video.downloads + " Downloads");
            ((VideoViewHolder) holder).titleView.setText(video.title);
            ((VideoViewHolder) holder).itemView.setTag(position);
            ((VideoViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    // Guards against a stale tag after the list shrank. With 3 items the valid
                    // indexes are 0 to 2, so a tag of 3 gives 3 > 2 and only the toast is shown.
                    if (position > items.size() - 1) {
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The Intent carries no extras, so the chosen video is handed over only
                    // through this App state, which is set before the activity starts.
                    app.setCurrentVideo((VideoItem2) items.get(position));
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    context.startActivity(intent);
                }
            });
            // Visibility is set on every bind because recycled holders keep their previous state.
            if (showDelete) {
                ((VideoViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).deleteButton.setVisibility(View.GONE);
            }
            ((VideoViewHolder) holder).downloadButton.setTag(position);
            ((VideoViewHolder) holder).downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt(view.getTag().toString());
                    if (position > items.size() - 1) {
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same hand-off as the card click, but it opens the download screen.
                    app.setCurrentVideo((VideoItem2) items.get(position));
                    Intent intent = new Intent(context, DownloadActivity.class);
                    context.startActivity(intent);
                }
            });
            ((VideoViewHolder) holder).deleteButton.setTag(position);
            ((VideoViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is final so that the Yes handler, which runs later, uses the index
                    // read at tap time.
                    final int position=Integer.parseInt(view.getTag().toString());
                    if (position > items.size() - 1) {
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Nothing is sent until the user confirms in this dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete Video!");
                    builder.setMessage("Do you really want to delete video?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The item is fetched again when Yes is pressed, and its id is sent as
                            // a string.
                            VideoItem2 videoItem2=(VideoItem2)items.get(position);
                            final String id=videoItem2.id+"";
                            String url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/deletevideo.php");
                            // Marks any cached entry for the delete URL as fully expired before
                            // the request is queued.
                            app.getRequestQueue().getCache().invalidate(url, true);
                            // The adapter, both listeners and the id go to VideoStatusRequest; the
                            // response listener receives position so it can remove that row on
                            // success.
                            Request<String> request = new VideoStatusRequest(ProfileAdapter.this,
                                    Request.Method.POST,
                                    url,
                                    new DeleteResponseListener(ProfileAdapter.this, position),
                                    new DeleteErrorListener(ProfileAdapter.this),
                                    id
                                    );
                            // 30000 ms timeout with Volley's default retry count and backoff
                            // multiplier.
                            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            app.addToRequestQueue(request);
                            // The last argument makes the dialog non-cancelable, so it stays until
                            // a delete listener dismisses it.
                            progressDialog = ProgressDialog.show(context, "Deleting Video", "Please wait...", false, false);
                            progressDialog.show();
                        }
                    });

                    // No needs no action; the dialog closes by itself.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });


                    builder.setIcon(android.R.drawable.ic_dialog_info);


                    builder.show();
                }
            });

        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            // Progress rows only need the bar set to spin.
            progressHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // For banner rows the list entry is the ad View itself.
            View item = (View) items.get(position);
            ViewGroup adCard = (ViewGroup) bannerHolder.itemView;
            // Clears whatever banner this recycled container held before.
            if (adCard.getChildCount() > 0)
                adCard.removeAllViews();
            // A View can have only one parent, so it is detached from the container it was last
            // bound to; addView would throw otherwise.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            // a tag of "-1" marks a banner view that is not shown
            if (item.getTag() == null || !item.getTag().toString().equalsIgnoreCase("-1"))
                adCard.addView(item);

            // In a staggered grid the banner spans all columns; other layout managers use
            // different LayoutParams and skip this step.
            if (bannerHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) bannerHolder.itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * Holds a video card's views; itemView is also the click target that opens the player.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView thumbnailView;
        public TextView categoryView;
        public TextView titleView;
        public TextView downloadsView;
        public ImageView downloadButton;
        public ImageView deleteButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumb_landscape);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            titleView = (TextView) itemView.findViewById(R.id.title);
            downloadsView = (TextView) itemView.findViewById(R.id.downloads);
            downloadButton = (ImageView) itemView.findViewById(R.id.download);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A bare container; its child is replaced on every bind.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public BannerViewHolder(View v) {
            super(v);
        }
    }
}
