/*
 * Shows a video feed in one of two modes, latest or followed users, and loads it in pages of 22.
 * loadVideos builds a LatestRequest and queues it with a LatestResponseListener and a
 * LatestErrorListener, which write back into this fragment's public fields and redraw the list. A
 * first page (start 0) comes from building the view, from pull-to-refresh, from setFollowing, or
 * from a successful return from login or Discover People. Later pages come through the adapter's
 * load-more callback, which uses offset as the next start.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.DiscoverPeopleActivity;
import com.renlerel.dp.videostatus.LoginActivity;
import com.renlerel.dp.videostatus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.feed.adapter.VideoAdapter;
import app.model.SearchItem;
import app.util.UrlBuilder;

public class LatestFragment extends Fragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Mixed list behind the adapter: video items, the banner list as one entry, extra feed
     * entries, and a trailing null while more pages may follow.
     */
    public ArrayList<Object> items = new ArrayList<>();

    public ArrayList<SearchItem> banners = new ArrayList<>();

    public VideoAdapter adapter;
    public App app;
    /**
     * Written by LatestRequest's markers: true on a cache hit, false after a network answer.
     */
    public boolean fromCache;
    public FloatingActionButton moveToTopButton;
    /**
     * Set by refresh; the next successful answer clears the old items before adding its own, so
     * the old list stays visible until then.
     */
    public boolean refreshing = false;
    /**
     * Set when a page returns a count other than the limit; load-more then stops until
     * setFollowing or a refreshed answer resets it.
     */
    public boolean endReached = false;
    /**
     * Number of videos received in the current mode, used as the next page's start; one full page
     * makes it 22, a second makes it 44.
     */
    public int offset = 0;
    /**
     * Largest video id since the last first-page load; 0 is sent as Long.MAX_VALUE.
     */
    public long largestId = 0;

    public boolean following = false;
    public LinearLayout discoverLayout;
    public TextView discoverPeople;
    public Request<String> pendingRequest;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        app = App.instance;
        moveToTopButton = (FloatingActionButton) v.findViewById(R.id.movetotop);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });
        // smooth scroller that brings the target item to the top
        final RecyclerView.SmoothScroller scroller = new androidx.recyclerview.widget.LinearSmoothScroller(getActivity())
        {
            // SNAP_TO_START aligns the target view's top with the list's top.
            @Override
            protected int getVerticalSnapPreference() { return SNAP_TO_START; }
        };
        discoverLayout = (LinearLayout) v.findViewById(R.id.discover_layout);
        discoverPeople = (TextView) v.findViewById(R.id.discover_people);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new VideoAdapter(getActivity(), items, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Later pages are asked for only while more may exist and after a first page has
                // added videos; while offset is still 0, the first-page load is the only one.
                if (endReached) return;
                Log.d("latest", UrlBuilder.start("start=").append(offset).toString());
                if (offset == 0) return;
                loadVideos(offset, 22);
            }
        };
        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        // Runs after swipeRefresh, discoverLayout and the adapter exist, since loadVideos and its
        // listeners use all three.
        loadVideos(0, 22);
        discoverPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time: Discover People uses code 15 and login uses code
                // 16, and onActivityResult reloads after either returns OK.
                if (app.isLoggedIn()) {
                    Intent i = new Intent(getActivity(), DiscoverPeopleActivity.class);
                    startActivityForResult(i, 15);

                } else {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 16);

                }

            }
        });


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = App.instance;
    }


    /** Reloads the current mode from its first page, as pull-to-refresh does. */
    public void refresh() {
        refreshing = true;
        offset = 0;
        loadVideos(0, 22);
    }

        /**
         * A mode change drops the old list and paging state at once, then loads page one. In
         * following mode without a login it shows the discover prompt instead. Passing the current
         * mode does nothing.
         */
        public void setFollowing(boolean following) {
            if (this.following == following) return;


            this.following = following;
            offset = 0;
            endReached = false;
            items.clear();
            adapter.notifyDataSetChanged();
            Log.d("latest", "following=" + following + " login=" + app.isLoggedIn());
            if (following) {
                if (app.isLoggedIn()) {
                    loadVideos(0, 22);
                } else {
                    discoverLayout.setVisibility(View.VISIBLE);
                }
            } else {
                loadVideos(0, 22);
            }
        }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("latest", "onresume");
    }

    public void loadVideos(final int start, final int limit) {
        // Copied so LatestResponseListener can drop an answer whose mode no longer matches.
        final boolean following = this.following;
        Log.d("Latest", "start=" + start + " limit=" + limit);
        // Only a first page resets largestId and shows the spinner.
        if (start == 0) {
            largestId = 0;
            swipeRefresh.setRefreshing(true);
        }
        discoverLayout.setVisibility(View.INVISIBLE);
        String url;
        Log.d("app", "package=" + app.getPackageName());
        Log.d("app", "Key=" + app.getSignatureHash());
        if (following) {
            url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/following_videos.php");
        } else {
            url = UrlBuilder.buildUrl(app, new StringBuilder(), "api/latest.php");
        }
       // Marks any cached entry under this URL key as fully expired before queueing.
       app.getRequestQueue().getCache().invalidate(url, true);
        Request<String> stringRequest = new LatestRequest(this, Request.Method.POST, url,
                new LatestResponseListener(this, following, start, limit),
                new LatestErrorListener(this),
                start, limit);
        // The policy is set before queueing, so the network thread never sends the request with
        // the default one. The timeout is 18 seconds with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The previous pending request and a first-page flag go in; whatever comes back is kept
        // for the next call.
        pendingRequest = app.addPageToRequestQueue(pendingRequest, stringRequest, start == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (resultCode == Activity.RESULT_OK && (requestCode == 16 || requestCode == 15)) {
            // A login (16) or a follow in Discover People (15) changes what the feed holds, so the
            // current mode reloads from its first page.
            refresh();
        }

    }
}
