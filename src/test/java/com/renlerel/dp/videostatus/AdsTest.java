/*
 * Robolectric tests drive AdManager against AdMobStandIn and FacebookStandIn. Their static `fill`
 * decides whether a load succeeds, and their static `loads` counts load attempts. setUp records
 * both counts, so loads() reports only the attempts made during a test. idle() runs the main
 * looper, so ad callbacks fire before the assertions. The test server starts once per class and is
 * reset before each test. noFill clears both fills after every test, because those statics outlive
 * a single test.
 */
package com.renlerel.dp.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import com.facebook.ads.FacebookStandIn;
import com.google.android.gms.ads.AdMobStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.AdManager;

/** AdManager's fallback and interstitial rules and the feed's ad views, against the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Context context;
    private AdManager ads;
    private RelativeLayout layout;
    /**
     * Baselines taken in setUp, because the load counters keep counting across tests.
     */
    private int admobLoads;
    private int facebookLoads;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TestServer.reset();
        context = RuntimeEnvironment.getApplication();
        ads = new AdManager(context);
        layout = new RelativeLayout(context);
        admobLoads = AdMobStandIn.loads;
        facebookLoads = FacebookStandIn.loads;
    }

    @After
    public void noFill() {
        // Both fills go back to false, so every test starts with ads that fail unless it turns
        // them on.
        AdMobStandIn.fill = false;
        FacebookStandIn.fill = false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which includes the ad load and failure
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loads() {
        // Gives the attempts made since the last baselines, for example "1 admob, 1 facebook".
        return (AdMobStandIn.loads - admobLoads) + " admob, " + (FacebookStandIn.loads - facebookLoads) + " facebook";
    }

    @Test
    public void failedBannerTriesTheOtherNetworkOnceThenHidesTheLayout() {
        // With neither network filling, the banner tries both networks once, then the layout ends
        // up hidden and empty.
        ads.showBanner(layout, "fb-banner", "admob-banner", true);
        idle();
        assertEquals("1 admob, 1 facebook", loads());
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void failedBannerShowsTheOtherNetworksAd() {
        AdMobStandIn.fill = true;
        // fallbackEnabled and the other network's banner id are set before each one-network call.
        // They are set again before the reverse case instead of relying on the values left by the
        // first fallback.
        ads.fallbackEnabled = true;
        ads.admobBannerId = "admob-banner";
        ads.showFacebookBanner(layout, "fb-banner", true);
        idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        AdMobStandIn.fill = false;
        FacebookStandIn.fill = true;
        ads.fallbackEnabled = true;
        ads.facebookBannerId = "fb-banner";
        ads.showAdmobBanner(layout, "admob-banner", true);
        idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Exactly one child, so the failed AdMob view does not stay next to the Facebook one.
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void failedRectanglesOnTheDownloadScreenFallBackToTheBanner() {
        ads.fallbackEnabled = true;
        ads.facebookBannerId = "fb-banner";
        ads.admobBannerId = "admob-banner";
        // DownloadActivity's listener is what turns a failed rectangle into a banner attempt.
        ads.bannerListener = new DownloadActivity.BannerFallbackListener(ads, layout);
        ads.showFacebookRectangle(layout, "fb-banner");
        idle();
        // one rectangle per network, then the banner tries each network once
        assertEquals("2 admob, 2 facebook", loads());
        assertEquals(View.GONE, layout.getVisibility());

        // The baselines are re-read, so the second half counts only its own loads.
        admobLoads = AdMobStandIn.loads;
        facebookLoads = FacebookStandIn.loads;
        FacebookStandIn.fill = true;
        ads.fallbackEnabled = true;
        ads.showAdmobRectangle(layout, "admob-banner");
        idle();
        // Facebook now fills: the AdMob rectangle fails once, the Facebook fallback succeeds, and
        // its AdView is shown.
        assertEquals("1 admob, 1 facebook", loads());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void interstitialLoadsOnlyEveryFourthUnforcedCallAndAlwaysWhenForced() {
        FacebookStandIn.fill = true;
        final StringBuilder heard = new StringBuilder();
        AdManager.AdCallback callback = new AdManager.AdCallback() {
            @Override
            public void onAdLoaded() {
                heard.append('L');
            }

            @Override
            public void onAdFailed() {
                heard.append('F');
            }
        };
        // Eight unforced calls with Facebook filling. Only the 4th and 8th calls load, giving
        // "FFFLFFFL". The other six report a failure without any network attempt, hence 2 Facebook
        // loads and no AdMob load.
        for (int i = 0; i < 8; i++) {
            ads.showInterstitial("fb-inter", "admob-inter", false, callback);
            idle();
        }
        assertEquals("FFFLFFFL", heard.toString());
        assertEquals("0 admob, 2 facebook", loads());

        heard.setLength(0);
        for (int i = 0; i < 3; i++) {
            // Forced calls skip the every-fourth rule, so each one loads.
            ads.showInterstitial("fb-inter", "admob-inter", true, callback);
            idle();
        }
        assertEquals("LLL", heard.toString());
        // The interstitial from the forced loads is ready, so showing it reports true.
        assertTrue(ads.showLoadedInterstitial());
    }

    @Test
    public void failedFacebookInterstitialRetriesOnAdmob() {
        final StringBuilder heard = new StringBuilder();
        AdManager.AdCallback callback = new AdManager.AdCallback() {
            @Override
            public void onAdLoaded() {
                heard.append('L');
            }

            @Override
            public void onAdFailed() {
                heard.append('F');
            }
        };
        // Neither network fills. Facebook fails, AdMob is tried once and also fails, and the
        // callback hears a single 'F'.
        ads.showInterstitial("fb-inter", "admob-inter", true, callback);
        idle();
        assertEquals("F", heard.toString());
        assertEquals("1 admob, 1 facebook", loads());

        // With AdMob filling, Facebook fails again, the AdMob retry succeeds, and an 'L' is added.
        AdMobStandIn.fill = true;
        ads.showInterstitial("fb-inter", "admob-inter", true, callback);
        idle();
        assertEquals("FL", heard.toString());
        assertTrue(ads.isInterstitialLoaded());
    }

    /** Opens the home feed and returns its entries once the first page and its ad loads have answered. */
    private static List<Object> homeFeed() {
        // setup() takes MainActivity through create, start and resume before the home feed is
        // read.
        List<Object> items = FeedTest.homeFeed(Robolectric.buildActivity(MainActivity.class).setup().get()).items;
        idle();
        return items;
    }

    @Test
    public void feedAdThatFailedIsTaggedAndHidden() {
        // after the banner strip: four videos, AdMob's rectangle, seven videos, Facebook's
        List<Object> items = homeFeed();
        View admob = (View) items.get(5);
        View facebook = (View) items.get(13);
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        // A failed feed ad is tagged "-1".
        assertEquals("-1", admob.getTag());
        assertEquals("-1", facebook.getTag());
        assertEquals(View.GONE, admob.getVisibility());

        AdMobStandIn.fill = true;
        FacebookStandIn.fill = true;
        items = homeFeed();
        admob = (View) items.get(5);
        facebook = (View) items.get(13);
        // Ads that filled carry no tag.
        assertNull(admob.getTag());
        assertNull(facebook.getTag());
        assertEquals(View.VISIBLE, facebook.getVisibility());
    }
}
