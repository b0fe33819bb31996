/*
 * Robolectric tests of the category and language tiles, the per-category video list, keyword
 * search and language choice, all run against the local TestServer. The server is started once for
 * the class and reset before every test. Helpers drive the main looper until a condition holds,
 * read expected ids straight from the server's video records, and scroll a list until the screen
 * reports its end. Assertions then compare what the screen holds with what the server holds. A
 * page is 22 videos, and a trailing null entry marks that another page can still follow.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.CategoryFragment;
import app.feed.DataAdapter;
import app.model.LanguageItem;
import app.model.VideoItem2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Resetting before each test means the extra uploads one test makes are not seen by the
        // next.
        TestServer.reset();
    }

    /** Runs the looper, letting frames (layout, scroll callbacks) happen, until cond holds. */
    private static void idle(BooleanSupplier cond) {
        // Each poll advances the shadowed main looper by 50 ms of fake time and then tests cond;
        // TestServer.idle does the repeating, so how long it keeps trying is up to it.
        TestServer.idle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.getAsBoolean();
        });
    }

    /** Server video ids matching, in the server's newest-first order. */
    private static List<Integer> serverIds(Predicate<Map<String, String>> match) {
        // Probes ids 1 to 999 and skips any the server has no record of. Inserting each match at
        // index 0 turns ascending id order around: matches 3, 7 and 9 give [9, 7, 3].
        List<Integer> ids = new ArrayList<>();
        for (int id = 1; id < 1000; id++) {
            Map<String, String> v = TestServer.server().video(id);
            if (v != null && match.test(v)) ids.add(0, id);
        }
        return ids;
    }

    private static List<Integer> serverIds(String key, int value) {
        // The value is compared as text, so 1 matches only the string "1", and every probed record
        // must carry key.
        return serverIds(v -> v.get(key).equals("" + value));
    }

    /** Clicks a row once the list has laid it out. */
    static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null until the row is laid out, so the click
        // waits for a holder to exist.
        idle(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<Integer> ids(List<Object> items) {
        // Keeps video ids in list order, dropping the null footer and any non-video rows.
        return items.stream().filter(o -> o instanceof VideoItem2).map(o -> ((VideoItem2) o).id)
                .collect(Collectors.toList());
    }

    /** Scrolls to the end until the list says no more pages follow. */
    private static void scrollToEnd(RecyclerView list, BooleanSupplier endReached, List<Object> items) {
        while (!endReached.getAsBoolean()) {
            // The video count before the scroll lets the wait tell that a new page arrived; also
            // waiting on endReached keeps a last page that adds nothing from stalling the loop.
            int before = ids(items).size();
            // Scrolling to the last entry, the footer, is what asks the screen for the next page.
            list.scrollToPosition(items.size() - 1);
            idle(() -> ids(items).size() > before || endReached.getAsBoolean());
        }
        // Once the end is reached, waits until the last entry is no longer the null footer, so
        // callers compare a settled list; an empty list counts as settled.
        idle(() -> items.isEmpty() || items.get(items.size() - 1) != null);
    }

    /** Adds count videos of category 1 by user 1 through api/upload.php, so lists of them run past a page. */
    static void uploadLoveVideos(int count) throws Exception {
        // One login token for user 1 is reused for every upload.
        String token = TestServer.server().login("1");
        for (int i = 0; i < count; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.server().baseUrl() + "api/upload.php").openConnection();
            // setDoOutput makes HttpURLConnection send a POST with the form-encoded body written
            // below.
            c.setDoOutput(true);
            c.getOutputStream().write(("id=1&accessToken=" + token + "&title=Extra+Love+" + i
                    + "&category=1&language=1&video=AAAA").getBytes(StandardCharsets.UTF_8));
            // Reading the response completes the request, and each upload must answer with text
            // containing success or the test fails here.
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        }
    }

    private static CategoryVideoListActivity openList(String type, int id, String title) {
        // Builds the intent the list screen reads: id, title, and type, which is either category
        // or language.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryVideoListActivity.class)
                .putExtra("id", id).putExtra("title", title).putExtra("type", type);
        CategoryVideoListActivity activity =
                Robolectric.buildActivity(CategoryVideoListActivity.class, intent).setup().visible().get();
        // The screen counts as loaded once canLoadMore is set and the refresh spinner has stopped.
        idle(() -> activity.canLoadMore && !activity.swipeRefresh.isRefreshing());
        return activity;
    }

    @Test
    public void categoriesAndLanguagesLoadAndReloadAfterFailure() {
        App app = App.instance;
        String server = app.getServerUrl();
        // Nothing listens on port 1 of localhost, so the first load fails; the real URL is kept in
        // server to restore below.
        app.serverUrl = "http://127.0.0.1:1/";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        CategoryFragment fragment = new CategoryFragment();
        // commitNow attaches the fragment at once, so its views exist when the checks below read
        // them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        idle(() -> fragment.reload.getVisibility() == View.VISIBLE);
        // After the failure the spinner is hidden but the loading area stays on screen to hold the
        // reload button.
        assertEquals(View.INVISIBLE, fragment.loading.getVisibility());
        assertEquals(View.VISIBLE, fragment.loadingViews.getVisibility());
        assertTrue(fragment.categories.isEmpty());

        app.serverUrl = server;
        fragment.reload.performClick();
        // The reload button hides as soon as it is clicked, before the retry has answered.
        assertEquals(View.INVISIBLE, fragment.reload.getVisibility());
        idle(() -> fragment.loadingViews.getVisibility() == View.GONE);
        assertEquals(List.of("Love", "Funny", "Motivation"),
                fragment.categories.stream().map(c -> c.title).collect(Collectors.toList()));
        assertEquals(List.of("English", "Hindi", "Tamil"),
                fragment.languages.stream().map(l -> l.title).collect(Collectors.toList()));
        // The loaded categories are also stored on the App, equal to the fragment's list.
        assertEquals(fragment.categories, app.getCategories());

        // The tiles open the matching video list.
        click(fragment.categoriesList, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoryVideoListActivity.class.getName(), started.getComponent().getClassName());
        // Tile position 1 is the second category, Funny, with id 2; language position 2 below is
        // Tamil with id 3.
        assertEquals(2, started.getIntExtra("id", 0));
        assertEquals("category", started.getStringExtra("type"));
        click(fragment.languageList, 2);
        started = shadowOf(host).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("id", 0));
        assertEquals("Tamil", started.getStringExtra("title"));
        assertEquals("language", started.getStringExtra("type"));
    }

    @Test
    public void categoryListPagesAndSortsByDownloads() throws Exception {
        // Six more Love videos push category 1 past one 22-video page, so paging and its end can
        // both be checked.
        uploadLoveVideos(6);
        // The expected ids are read after the uploads, so they include the new videos.
        List<Integer> expected = serverIds("cid", 1);
        CategoryVideoListActivity activity = openList("category", 1, "Love");
        assertEquals("Love", activity.getSupportActionBar().getTitle());
        assertEquals(expected.subList(0, 22), ids(activity.items));
        // The first page ends with the null footer because more videos follow.
        assertNull(activity.items.get(activity.items.size() - 1));

        scrollToEnd(activity.recyclerView, () -> activity.endReached, activity.items);
        assertEquals(expected, ids(activity.items));

        // Choosing downloads reloads the list; the wait covers both the spinner and the activity's
        // own refreshing flag.
        shadowOf(activity).clickMenuItem(R.id.downloads);
        assertEquals("downloads", activity.sortOrder);
        idle(() -> !activity.swipeRefresh.isRefreshing() && !activity.refreshing);
        // Negated counts put the most downloaded first; List.sort is stable, so equal counts keep
        // the newest-first order serverIds gave.
        expected.sort(Comparator.comparingInt((Integer id) -> -TestServer.server().downloads(id)));
        assertEquals(expected.subList(0, 22), ids(activity.items));

        shadowOf(activity).clickMenuItem(R.id.downloads);
        // Choosing the order already in use only shows this toast.
        assertEquals("Already Sorted by Downloads", ShadowToast.getTextOfLatestToast());
    }

    private static void search(SearchActivity activity, String keyword) {
        // Sets the text and fires the keyboard's search action, then waits for the refresh to stop
        // and for resetPending to clear.
        activity.searchInput.setText(keyword);
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(() -> !activity.refreshLayout.isRefreshing() && !activity.resetPending);
    }

    @Test
    public void searchFindsByKeywordPagesAndSaysNoVideos() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        search(activity, "FUNNY");
        // found is the activity's own list object, so later searches change it in place and the
        // later checks read it again.
        List<Object> found = activity.videos;
        // An upper-case keyword matching lower-case title text shows the search ignores case.
        assertEquals(serverIds(v -> v.get("title").toLowerCase().contains("funny")), ids(found));
        for (Object o : found) {
            if (o instanceof VideoItem2) {
                assertTrue(((VideoItem2) o).title.toLowerCase().contains("funny"));
            }
        }

        search(activity, "status");
        // status matches more than a page, so the first answer stops at 22 with the footer after
        // it.
        assertEquals(22, ids(found).size());
        assertNull(found.get(found.size() - 1));
        scrollToEnd(activity.recyclerView, () -> activity.endReached, found);
        assertEquals(serverIds(v -> v.get("title").toLowerCase().contains("status")), ids(found));

        // Clearing earlier toasts makes sure the toast checked below comes from this search.
        ShadowToast.reset();
        search(activity, "no such words");
        assertTrue(found.isEmpty());
        assertEquals("No Videos", ShadowToast.getTextOfLatestToast());

        // a search sent while another is on its way replaces it
        activity.searchInput.setText("love");
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // FUNNY is sent before the love answer is handled; the list must settle on the funny ids
        // alone, and offset must equal their count, so no love results were added.
        search(activity, "FUNNY");
        List<Integer> funny = serverIds(v -> v.get("title").toLowerCase().contains("funny"));
        idle(() -> ids(found).equals(funny));
        assertEquals(funny.size(), activity.offset);
    }

    @Test
    public void chosenLanguagesAreStoredInDatabaseAndApp() {
        LanguageSelectionActivity activity =
                Robolectric.buildActivity(LanguageSelectionActivity.class).setup().visible().get();
        // Waits for all three languages to be listed before reading their checked state.
        idle(() -> activity.languages.size() == 3);
        // At first the database holds every language.
        for (LanguageItem item : activity.languages) {
            assertTrue(item.checked);
        }
        RecyclerView list = activity.binding.list;
        // Clicks at 0, 1 and 0 toggle the first row twice and the second once, leaving only the
        // second unchecked, so ids 1 and 3 stay chosen.
        click(list, 0);
        click(list, 1);
        click(list, 0);
        activity.binding.setButton.performClick();

        assertTrue(activity.isFinishing());
        // A new DataAdapter on the same application reads back what the set button stored.
        DataAdapter data = new DataAdapter(RuntimeEnvironment.getApplication()).createDatabase().openDatabase();
        assertEquals(List.of("1", "3"), data.getLanguageIdList());
        // The App keeps the choice as comma-joined ids and flags that it changed.
        assertEquals("1,3", App.instance.getLanguages());
        assertTrue(App.instance.isLanguageUpdated());

        LanguageSelectionActivity again =
                Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        idle(() -> again.languages.size() == 3);
        assertEquals(List.of(true, false, true),
                again.languages.stream().map(l -> l.checked).collect(Collectors.toList()));
        again.binding.closeButton.performClick();
        assertTrue(again.isFinishing());

        // A restart reads the choice back from the database, and the latest feed then holds only those languages.
        App.instance.setLanguages("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper 1.6 s in one step, then polls until the splash screen has started
        // its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        idle(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("1,3", App.instance.getLanguages());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(() -> !home.latestFragment.items.isEmpty());
        // Only video rows are counted; each must have lid 1 or 3 on the server, and together they
        // must fill a page of 22.
        int videos = 0;
        for (Object o : home.latestFragment.items) {
            if (!(o instanceof VideoItem2)) continue;
            videos++;
            assertTrue(List.of("1", "3").contains(TestServer.server().video(((VideoItem2) o).id).get("lid")));
        }
        assertEquals(22, videos);
    }
}
