/*
 * Exercises user profiles, follow toggling, the followers and following lists, people discovery
 * and deleting one's own video, all against the stub server. Each test chooses the viewing user
 * with TestServer.loginAs, or stays logged out, then builds the activity and waits on
 * TestServer.idle for the data to load. Results are checked in two places: on screen through the
 * activities' fields and RecyclerView rows, and on the server through StubServer queries such as
 * follows, videoIds and video. The helpers profile and followers hide the waiting, and row fetches
 * one view from a row that is already laid out.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.VideoItem;
import app.model.VideoItem2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Profiles, follows, followers lists, discover and deleting own videos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * These are refreshed in reset() before every test, so each test works with the current App
     * instance and server.
     */
    private App app;
    private StubServer server;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void reset() {
        TestServer.reset();
        server = TestServer.server();
        app = App.instance;
    }

    /**
     * The helper waits for both the profile details and the first page of videos, so callers can
     * read counts and rows right away.
     */
    private UserProfileActivity profile(String userId) {
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("userid", userId)).setup().get();
        TestServer.idle(() -> a.profileLoaded && !a.videos.isEmpty());
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString().trim();
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one that is currently on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void profileShowsCountsVideosAndFollowState() {
        TestServer.loginAs(app, "1");
        // User "1" views user "2". The button reads "Following" because user 1 follows user 2 in
        // the server's starting data.
        UserProfileActivity a = profile("2");
        assertEquals("Ben Cole", text(a.nameText));
        assertEquals("@bencole", text(a.usernameText));
        assertEquals("22 Videos", text(a.photosText));
        assertEquals("1", text(a.followersText));
        assertEquals("1", text(a.followingText));
        // 10,740 downloads in all, shown in thousands without the decimal that would make it too long
        assertEquals("10k", a.downloadsText.getText().toString());
        assertEquals(server.videoIds("2").size(), a.videos.size());
        // The first shown id must equal the server's first id, which shows the server's order is
        // kept.
        assertEquals((int) server.videoIds("2").get(0), ((VideoItem2) a.videos.get(0)).id);
        assertEquals("Following", text(a.editProfileButton));
        assertEquals(View.GONE, a.uploadButton.getVisibility());
        // On someone else's profile, both the upload button and the per-row delete buttons stay
        // hidden.
        assertEquals(View.GONE, row(a.recyclerView, 0, R.id.delete).getVisibility());
    }

    @Test
    public void bottomReachedTwiceWhileAPageLoadsAsksForItOnce() throws Exception {
        // Tops up user "1" to exactly 30 videos, so the first page shows 27 and one more page of 3
        // remains.
        CategoriesTest.uploadLoveVideos(30 - server.videoIds("1").size());
        UserProfileActivity a = profile("1");
        assertEquals(27, a.videos.size());
        // Lets layout finish so that the scroll view's child and viewport heights are measured
        // before they are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The content height minus the viewport height is the largest scroll offset, which is the
        // bottom of the list.
        int bottom = a.nestedScroll.getChildAt(0).getHeight() - a.nestedScroll.getHeight();
        // Reaching the bottom, moving up 10 px and reaching it again gives two bottom events while
        // the first request is still pending. If both triggered a fetch, the list would hold 33
        // entries, with 3 of them repeated.
        a.nestedScroll.scrollTo(0, bottom);
        a.nestedScroll.scrollTo(0, bottom - 10);
        a.nestedScroll.scrollTo(0, bottom);
        // both answers would wait on the main looper
        Thread.sleep(300);
        TestServer.idle(() -> a.loadedCount == 30);
        List<Integer> shown = new ArrayList<>();
        for (Object v : a.videos) shown.add(((VideoItem2) v).id);
        // The shown ids must equal the server's list exactly, in the same order and with no
        // repeats.
        assertEquals(server.videoIds("1"), shown);
    }

    @Test
    public void profileThatFailedToLoadLoadsOnPull() {
        String serverUrl = app.getServerUrl();
        // Points the app at an unreachable server so that the first profile load fails.
        app.serverUrl = "http://127.0.0.1:1/";
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("userid", "2")).setup().get();
        // The progress bar turning INVISIBLE marks the end of the failed load.
        TestServer.idle(() -> a.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        app.serverUrl = serverUrl;
        // The pull happens after the real URL is restored, so the refresh it triggers can succeed.
        TestServer.pull(a.swipeRefresh);
        TestServer.idle(() -> a.profileLoaded);
        assertEquals("Ben Cole", text(a.nameText));
        // The profile layout becomes visible only once a load has succeeded.
        assertEquals(View.VISIBLE, a.profileLayout.getVisibility());
    }

    @Test
    public void followAndUnfollowChangeServerAndCount() {
        TestServer.loginAs(app, "3");
        UserProfileActivity a = profile("1");
        assertEquals("Follow", text(a.editProfileButton));
        // User "1" starts with 2 followers. Following raises that to 3 and unfollowing brings it
        // back to 2, both on screen and on the server.
        assertEquals("2", text(a.followersText));
        a.editProfileButton.performClick();
        TestServer.idle(() -> text(a.editProfileButton).equals("Following"));
        assertTrue(server.follows("3", "1"));
        assertEquals("3", text(a.followersText));
        a.editProfileButton.performClick();
        TestServer.idle(() -> text(a.editProfileButton).equals("Follow"));
        assertFalse(server.follows("3", "1"));
        assertEquals("2", text(a.followersText));
    }

    @Test
    public void loggedOutAsksToLogin() {
        UserProfileActivity a = profile("1");
        // With no session, the follow button changes its label and opens the login screen instead
        // of sending a request.
        assertEquals("Login to follow", text(a.editProfileButton));
        a.editProfileButton.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfileEditsAndDeletesOwnVideo() {
        TestServer.loginAs(app, "1");
        UserProfileActivity a = profile("1");
        assertEquals("Edit Profile", text(a.editProfileButton));
        assertEquals(View.VISIBLE, a.uploadButton.getVisibility());
        a.editProfileButton.performClick();
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        int count = a.videos.size();
        int id = ((VideoItem2) a.videos.get(0)).id;
        // Deleting asks for confirmation first, and only the dialog's positive button sends the
        // request.
        row(a.recyclerView, 0, R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle(() -> a.videos.size() == count - 1);
        assertNull(server.video(id));
        assertFalse(server.videoIds("1").contains(id));
        // The adapter's count has to match the list, which shows the adapter was told about the
        // removed row.
        assertEquals(a.videos.size(), a.adapter.getItemCount());
    }

    /**
     * followers=true lists who follows userId, and false lists whom userId follows. The helper
     * waits until at least one user has arrived.
     */
    private FollowersActivity followers(boolean followers, String userId) {
        FollowersActivity a = Robolectric.buildActivity(FollowersActivity.class,
                new Intent().putExtra("followers", followers).putExtra("userid", userId)).setup().get();
        TestServer.idle(() -> !a.users.isEmpty());
        return a;
    }

    /**
     * Every entry must be non-null, because a null footer entry would throw here. Callers
     * therefore only pass lists whose footer has been replaced.
     */
    private static List<String> ids(List<VideoItem> users) {
        List<String> l = new ArrayList<>();
        for (VideoItem u : users) l.add(u.id);
        return l;
    }

    @Test
    public void followersAndFollowingListsOpenProfilesAndToggle() {
        TestServer.loginAs(app, "3");
        FollowersActivity f = followers(true, "1");
        // User "1" has followers "2" and "4", and viewer "3" follows neither of them, so the first
        // row offers "Follow".
        assertEquals(List.of("2", "4"), ids(f.users));
        assertEquals("Follow", text(row(f.recyclerView, 0, R.id.follow)));
        row(f.recyclerView, 0, R.id.follow).performClick();
        TestServer.idle(() -> f.users.get(0).selected);
        assertTrue(server.follows("3", "2"));
        // Tapping the row itself, not its follow button, opens that user's profile with their id.
        f.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(f).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("userid"));

        // One user a page: a full page ends in the null footer, and reaching it loads the next page.
        f.pageLimit = 1;
        // Resetting the offset and clearing the list makes loadUsers(0) start again from the first
        // user. Waiting for zero children makes sure the old rows are gone first.
        f.loadedCount = 0;
        f.users.clear();
        f.adapter.notifyDataSetChanged();
        TestServer.idle(() -> f.recyclerView.getChildCount() == 0);
        f.loadUsers(0);
        // The second entry being a non-null user shows that the footer left after page one was
        // replaced by user "4" from page two.
        TestServer.idle(() -> f.users.size() == 2 && f.users.get(1) != null);
        assertEquals(List.of("2", "4"), ids(f.users));

        FollowersActivity g = followers(false, "1");
        assertEquals(List.of("2"), ids(g.users));
        // User "1" follows only "2", and that row is marked selected because viewer "3" followed
        // "2" earlier in this same test.
        assertTrue(g.users.get(0).selected);
    }

    @Test
    public void discoverExcludesFollowedAndToastsWhenNoneLeft() {
        TestServer.loginAs(app, "4");
        DiscoverPeopleActivity d = Robolectric.buildActivity(DiscoverPeopleActivity.class).setup().get();
        TestServer.idle(() -> !d.users.isEmpty());
        // Viewer "4" starts out following neither "2" nor "3", so both are offered.
        assertEquals(List.of("2", "3"), ids(d.users));
        for (int i = 0; i < 2; i++) {
            final int n = i;
            row(d.recyclerView, i, R.id.follow).performClick();
            TestServer.idle(() -> d.users.get(n).selected);
        }
        assertTrue(server.follows("4", "2") && server.follows("4", "3"));
        // Once both are followed, a fresh load finds nobody left. It must then empty the list,
        // show a toast and leave the adapter with no rows.
        d.loadPeople();
        TestServer.idle(() -> d.users.isEmpty());
        assertEquals("No People to follow", ShadowToast.getTextOfLatestToast());
        assertEquals(0, d.userAdapter.getItemCount());
    }
}
