/*
 * Turns a mixed list of feed entries into RecyclerView rows and asks its owner for the next page
 * when the user scrolls near the end. getItemViewType picks the row kind from the entry's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it; video rows hand
 * the tapped video to App before opening the player or download screen. The loading flag is shared
 * with the owner: the scroll listener sets it and only the owner clears it, so no further page is
 * asked for until then.
 */
package app.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.DownloadActivity;
import com.renlerel.dp.videostatus.R;
import com.renlerel.dp.videostatus.VideoPlayerActivity;

import app.feed.LoadMoreListener;
import app.model.SearchItem;
import app.model.VideoItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed adapter of the latest, trending, category and search lists. VideoItem2 entries are video
 * rows, null is the "more to load" footer, a SearchItem is an info banner, an ArrayList of
 * SearchItem is the banner strip, and any other entry is a View shown as an ad row.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; any value other than the first four falls through to
     * the ad row in onCreateViewHolder.
     */
    private static final int VIEW_PROG = 0, VIEW_VIDEO = 1, VIEW_INFO = 2, VIEW_BANNERS = 3, VIEW_AD = 4;

    /**
     * How many rows before the end the next page is asked for.
     */
    public int threshold = 5;
    public int totalItemCount, lastVisibleItem;
    /**
     * Set when onLoadMore fires; the owner clears it once the page's answer, or its failure, has
     * arrived.
     */
    public boolean loading;
    public LoadMoreListener loadMoreListener;
    public List<Object> items;
    public Context context;
    public App app;

    public VideoAdapter(Context context, List<Object> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.app = App.instance;
        // Paging is only wired for a LinearLayoutManager; with another layout manager the adapter
        // never calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 40 rows and row 35 the last visible, 40 <= 35 + 5 holds and a
                    // page is asked for; with row 34 last it does not. loading is set even when no
                    // listener is attached, so later scrolls stay quiet until it is cleared.
                    if (!loading && totalItemCount <= lastVisibleItem + threshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // null is tested first because instanceof is false for null, which would otherwise send
        // the footer to the ad row.
        if (item == null) return VIEW_PROG;
        if (item instanceof VideoItem2) return VIEW_VIDEO;
        if (item instanceof SearchItem) return VIEW_INFO;
        // Only an ArrayList is a strip; every remaining non-null entry is treated as a View in
        // onBindViewHolder.
        if (item instanceof ArrayList) return VIEW_BANNERS;
        return VIEW_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.adapter_video, parent, false));
        } else if (viewType == VIEW_PROG) {
            // The footer row reuses ProfileAdapter's progress holder, so binding checks for that
            // class.
            return new ProfileAdapter.ProgressViewHolder(inflater.inflate(R.layout.progress_item, parent, false));
        } else if (viewType == VIEW_INFO) {
            return new InfoViewHolder(inflater.inflate(R.layout.adapter_info_banner, parent, false));
        } else if (viewType == VIEW_BANNERS) {
            return new BannersViewHolder(inflater.inflate(R.layout.adapter_banner_strip, parent, false));
        }
        return new AdViewHolder(inflater.inflate(R.layout.banner_container, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            final VideoItem2 video = (VideoItem2) items.get(position);
            VideoViewHolder h = (VideoViewHolder) holder;
            // The placeholder doubles as the error image, so a missing or failed thumbnail looks
            // the same as one still loading.
            Glide.with(context).load(video.videoThumb).placeholder(R.drawable.loading_horizontal)
                    .error(R.drawable.loading_horizontal).into(h.thumbnailView);
            Glide.with(context).load(video.photoUrl).placeholder(R.drawable.icon_profile_pic)
                    .error(R.drawable.icon_profile_pic).into(h.photoView);
            h.titleView.setText(video.title);
            h.categoryView.setText(video.categoryName);
            h.downloadsView.setText(video.downloads + " Downloads");
            h.nameView.setText(video.name);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent carries no extras; the tapped video goes through App's current
                    // video, set before the next screen starts.
                    app.setCurrentVideo(video);
                    context.startActivity(new Intent(context, VideoPlayerActivity.class));
                }
            });
            h.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setCurrentVideo(video);
                    context.startActivity(new Intent(context, DownloadActivity.class));
                }
            });
        } else if (holder instanceof ProfileAdapter.ProgressViewHolder) {
            ((ProfileAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof InfoViewHolder) {
            SearchItem info = (SearchItem) items.get(position);
            ImageView imageView = ((InfoViewHolder) holder).imageView;
            Glide.with(context).load(info.imageUrl).into(imageView);
            // The trending answer's info banner keeps its link in title.
            openLinkOnClick(imageView, info.title);
        } else if (holder instanceof BannersViewHolder) {
            LinearLayout strip = ((BannersViewHolder) holder).strip;
            // Holders are recycled, so images from the strip's previous binding are removed before
            // this entry's banners are added.
            strip.removeAllViews();
            for (Object banner : (List<?>) items.get(position)) {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_banner_image, strip, false);
                // Each element is cast to SearchItem and the inflated layout's root to ImageView;
                // a strip banner opens its link field, unlike the single info banner, which uses
                // title.
                Glide.with(context).load(((SearchItem) banner).imageUrl).into((ImageView) view);
                openLinkOnClick(view, ((SearchItem) banner).link);
                strip.addView(view);
            }
        } else if (holder instanceof AdViewHolder) {
            // As in ProfileAdapter: the ad View moves into this row, unless its load failed ("-1").
            View item = (View) items.get(position);
            ViewGroup adCard = (ViewGroup) holder.itemView;
            adCard.removeAllViews();
            // A View can have only one parent and addView throws if it still has one, so the ad is
            // first detached from the row that showed it before, which may be another recycled
            // holder.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            // The tag test ignores case and passes a missing tag; for a view tagged "-1" the card
            // stays empty after the removeAllViews above.
            if (item.getTag() == null || !item.getTag().toString().equalsIgnoreCase("-1"))
                adCard.addView(item);
        }
    }

    /**
     * Shared by the info banner and the strip: a tap opens the link with ACTION_VIEW, leaving the
     * choice of app to the system.
     */
    private void openLinkOnClick(View view, final String link) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView, photoView;
        public TextView titleView, categoryView, downloadsView, nameView;
        public View downloadButton;

        /**
         * Views are looked up once per inflated row and reused by every later bind of this holder.
         */
        public VideoViewHolder(View v) {
            super(v);
            thumbnailView = (ImageView) v.findViewById(R.id.thumb_landscape);
            photoView = (ImageView) v.findViewById(R.id.user_photo);
            titleView = (TextView) v.findViewById(R.id.title);
            categoryView = (TextView) v.findViewById(R.id.category);
            downloadsView = (TextView) v.findViewById(R.id.downloads);
            nameView = (TextView) v.findViewById(R.id.user_name);
            downloadButton = v.findViewById(R.id.download);
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public InfoViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.info_image);
        }
    }

    public static class BannersViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout strip;

        public BannersViewHolder(View v) {
            super(v);
            strip = (LinearLayout) v.findViewById(R.id.banner_strip);
        }
    }

    /**
     * Needs no lookups: the row's own root is the ad container that onBindViewHolder fills.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View v) {
            super(v);
        }
    }
}
