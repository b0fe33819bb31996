/*
 * Robolectric tests of the home screen's feeds: the latest feed with its banner strip, paging on
 * scroll, a short last page, pull to refresh, the following feed behind login or discovery, retry
 * after a failed page, the trending tab and row taps. Helpers pick video rows out of lists that
 * mix banners, videos and a trailing null footer. They run looper frames so RecyclerView lays out
 * its rows, and scroll to the end to ask for the next page. The server data sets the numbers used:
 * pages of 22 and 54 latest videos, so the third page holds only 10.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feed.LatestFragment;
import app.feed.VideoListFragment;
import app.feed.adapter.VideoAdapter;
import app.model.SearchItem;
import app.model.VideoItem2;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void resetServer() {
        TestServer.reset();
    }

    private static List<VideoItem2> videos(List<Object> items) {
        List<VideoItem2> l = new ArrayList<>();
        for (Object o : items) if (o instanceof VideoItem2) l.add((VideoItem2) o);
        return l;
    }

    private static Object last(List<Object> items) {
        // Throws on an empty list, so callers use it only after a page has loaded.
        return items.get(items.size() - 1);
    }

    /** Runs pending frames so the list lays out its rows. */
    private static void frames() {
        // 100 ms of fake main-looper time gives RecyclerView the frames it needs to lay out and
        // fire scroll callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls the list to its end, which asks the adapter's listener for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The item count includes banner rows and the footer, so the last position is the footer
        // whenever one is shown.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        frames();
    }

    static LatestFragment homeFeed(MainActivity a) {
        LatestFragment f = a.latestFragment;
        // Waits for the first page and a stopped spinner, then runs frames so rows exist for later
        // findViewHolder and scroll calls.
        TestServer.idle(() -> !f.swipeRefresh.isRefreshing() && !f.items.isEmpty());
        frames();
        return f;
    }

    @Test
    public void homeFeedFillsAndPagesOnLoadMore() {
        LatestFragment f = homeFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<VideoItem2> page = videos(f.items);
        assertEquals(22, page.size());
        // Newest first: the first video is id 54, the highest of the 54.
        assertEquals(54, page.get(0).id);
        assertNull(last(f.items));
        // the banner strip heads the first page
        ArrayList<?> strip = (ArrayList<?>) f.items.get(0);
        assertEquals("https://example.com/offer", ((SearchItem) strip.get(0)).link);
        assertFalse(f.adapter.loading);

        scrollToEnd(f.recyclerView);
        // Page two follows on directly: video 22 is id 33 and video 23 is id 32, so pages 54 to 33
        // and 32 to 11 join with no gap or overlap.
        TestServer.idle(() -> videos(f.items).size() == 44);
        assertEquals(33, videos(f.items).get(21).id);
        assertEquals(32, videos(f.items).get(22).id);
        assertNull(last(f.items));
        // Exactly one null remains, so the first page's footer was removed when page two arrived.
        assertEquals(1, f.items.stream().filter(o -> o == null).count());
        assertFalse(f.adapter.loading);
    }

    @Test
    public void shortPageEndsPagingAndRefreshReplacesListOnAnswer() {
        LatestFragment f = homeFeed(Robolectric.buildActivity(MainActivity.class).setup().get());
        scrollToEnd(f.recyclerView);
        TestServer.idle(() -> videos(f.items).size() == 44);
        // Runs frames so page two's rows are laid out before the next scroll to the end.
        frames();
        scrollToEnd(f.recyclerView);
        TestServer.idle(() -> videos(f.items).size() == 54);
        // the 10-video page ends paging: no footer; offset counts videos, not banners or ads
        assertTrue(f.endReached);
        assertTrue(last(f.items) instanceof VideoItem2);
        assertEquals(54, f.offset);
        // items holds more entries than the 54 videos, so banner or ad rows remain in the list.
        assertTrue(f.items.size() > 54);

        TestServer.pull(f.swipeRefresh);
        // the old rows stay until the answer arrives
        assertEquals(54, videos(f.items).size());
        // offset drops to 0 as soon as the pull starts.
        assertEquals(0, f.offset);
        TestServer.idle(() -> !f.refreshing);
        // The answer replaces the list with a new first page: 22 videos, the footer back and
        // paging open again.
        assertEquals(22, videos(f.items).size());
        assertEquals(22, f.offset);
        assertFalse(f.endReached);
        assertNull(last(f.items));
    }

    /** Checks that the feed holds the first page of the videos of the one user followed. */
    private static void showsFollowedPage(LatestFragment f, String userId) {
        TestServer.idle(() -> !f.items.isEmpty() && !f.swipeRefresh.isRefreshing());
        // The prompt is hidden as INVISIBLE, not GONE, once the following feed has videos.
        assertEquals(View.INVISIBLE, f.discoverLayout.getVisibility());
        List<VideoItem2> followed = videos(f.items);
        assertEquals(22, followed.size());
        for (int i = 0; i < followed.size(); i++) {
            assertEquals(userId, followed.get(i).uploadedBy);
            // Rows follow the server's video ids for that user, in the server's order.
            assertEquals((int) TestServer.server().videoIds(userId).get(i), followed.get(i).id);
        }
        assertNull(last(f.items));
        // The following feed has no banner strip at its head.
        assertFalse(f.items.get(0) instanceof ArrayList);
    }

    @Test
    public void followingNeedsLoginThenShowsFollowedUploaders() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestFragment f = homeFeed(a);
        a.binding.followingText.performClick();
        // Logged out, the following tab shows only the discover prompt and no items.
        assertEquals(View.VISIBLE, f.discoverLayout.getVisibility());
        assertTrue(f.items.isEmpty());
        f.discoverPeople.performClick();
        // The discover button starts login for a result; LoginTest.login fills in and submits that
        // screen.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity l = LoginTest.login(login, "asha@example.com", "asha123");
        TestServer.idle(l::isFinishing);
        shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        // back on Home the following feed reloads: user 1 follows user 2
        showsFollowedPage(f, "2");

        // page the latest feed to its end: the following feed then pages afresh
        a.binding.foryouText.performClick();
        TestServer.idle(() -> !videos(f.items).isEmpty());
        // Two more scrolls load 44 and then 54 videos, and the 10-video third page sets
        // endReached.
        for (int n : new int[] {44, 54}) {
            frames();
            scrollToEnd(f.recyclerView);
            TestServer.idle(() -> videos(f.items).size() == n);
        }
        assertTrue(f.endReached);
        a.binding.followingText.performClick();
        // showsFollowedPage expects a full page with its footer, so endReached from the latest
        // feed must not carry over to the following feed.
        showsFollowedPage(f, "2");
    }

    @Test
    public void followingSomeoneInDiscoverReloadsFollowingFeed() {
        // User 3 is logged in before the activity is built, so the feed opens as that user.
        TestServer.loginAs(App.instance, "3");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestFragment f = homeFeed(a);
        a.binding.followingText.performClick();
        // user 3 follows nobody: the empty first page shows the prompt
        TestServer.idle(() -> !f.swipeRefresh.isRefreshing() && f.discoverLayout.getVisibility() == View.VISIBLE);
        f.discoverPeople.performClick();
        Intent discover = shadowOf(a).getNextStartedActivityForResult().intent;
        DiscoverPeopleActivity d = Robolectric.buildActivity(DiscoverPeopleActivity.class, discover).setup().get();
        TestServer.idle(() -> !d.users.isEmpty());
        frames();
        int ben = 0;
        while (!d.users.get(ben).id.equals("2")) ben++;
        d.recyclerView.findViewHolderForAdapterPosition(ben).itemView.findViewById(R.id.follow).performClick();
        final int row = ben;
        // selected turns true once the follow answer has arrived.
        TestServer.idle(() -> d.users.get(row).selected);
        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
        // Handing discovery's result back to Home is what makes the following feed reload.
        shadowOf(a).receiveResult(discover, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        showsFollowedPage(f, "2");
    }

    /** Opens the trending tab and waits for its first page. */
    private static VideoListFragment trending(MainActivity a) {
        a.binding.trendingTab.performClick();
        VideoListFragment t = null;
        // Keeps the last VideoListFragment the fragment manager holds.
        for (Fragment fr : a.getSupportFragmentManager().getFragments())
            if (fr instanceof VideoListFragment) t = (VideoListFragment) fr;
        final VideoListFragment trending = t;
        TestServer.idle(() -> !videos(trending.items).isEmpty());
        return trending;
    }

    /** Scrolls to the end with the server unreachable, then again with it back: the failed page loads. */
    private static void failedPageLoadsOnNextScroll(RecyclerView list, List<Object> items, VideoAdapter adapter) {
        App app = App.instance;
        String server = app.getServerUrl();
        // Nothing listens on port 1 of localhost, so the page request fails; the real URL is kept
        // in server to restore after.
        app.serverUrl = "http://127.0.0.1:1/";
        frames();
        scrollToEnd(list);
        TestServer.idle(() -> !adapter.loading);
        // After the failure loading is cleared and the list still holds the 22 videos of page one.
        assertEquals(22, videos(items).size());
        app.serverUrl = server;
        // Scrolling back to the top first gives the next scroll to the end a fresh move to react
        // to.
        list.scrollToPosition(0);
        frames();
        scrollToEnd(list);
        TestServer.idle(() -> videos(items).size() == 44);
    }

    @Test
    public void aFailedPageLoadsOnTheNextScroll() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestFragment f = homeFeed(a);
        // The latest feed and the trending tab must both retry a failed page the same way.
        failedPageLoadsOnNextScroll(f.recyclerView, f.items, f.adapter);
        VideoListFragment t = trending(a);
        failedPageLoadsOnNextScroll(t.recyclerView, t.items, t.adapter);
    }

    @Test
    public void trendingTabListsByDownloadsWithInfoBanner() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final VideoListFragment trending = trending(a);
        // Trending is the second pager page, index 1.
        assertEquals(1, a.binding.pager.getCurrentItem());
        // the tab of the page shown is the coloured one
        assertEquals(a.getResources().getColor(R.color.colorPrimary), ((TextView) a.findViewById(R.id.text_trending)).getCurrentTextColor());
        // The tab not shown keeps the grey 0xFF757575.
        assertEquals(0xFF757575, ((TextView) a.findViewById(R.id.text_home)).getCurrentTextColor());
        List<VideoItem2> l = videos(trending.items);
        assertEquals(22, l.size());
        // The most downloaded video is id 30, and download counts never rise further down the
        // list.
        assertEquals(30, l.get(0).id);
        for (int i = 1; i < l.size(); i++) assertTrue(l.get(i - 1).downloads >= l.get(i).downloads);
        assertNull(last(trending.items));

        // Trending starts with a single info banner item rather than a strip.
        SearchItem info = (SearchItem) trending.items.get(0);
        assertTrue(info.imageUrl.endsWith("info.png"));
        frames();
        // Tapping the banner image starts a VIEW intent on its link.
        trending.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info_image).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/info", open.getDataString());
    }

    @Test
    public void tappingRowPlaysItAndIconDownloadsIt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestFragment f = homeFeed(a);
        // Position 1 is the first video, after the banner strip at position 0.
        VideoItem2 first = (VideoItem2) f.items.get(1);
        View row = f.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(first.title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The row shows the uploader's display name from the server.
        assertEquals("Ben Cole", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        row.performClick();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertSame(first, App.instance.getCurrentVideo());

        // Clearing the current video shows that the download icon sets it again on its own.
        App.instance.setCurrentVideo(null);
        row.findViewById(R.id.download).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertSame(first, App.instance.getCurrentVideo());
    }
}
