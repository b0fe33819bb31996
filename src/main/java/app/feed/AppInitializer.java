package app.feed;

import com.facebook.ads.AudienceNetworkAds;
import com.renlerel.dp.videostatus.App;

/**
 * Application-start work for the ad networks: Facebook Audience Network must be initialized once
 * before its first ad; MobileAds is initialized by the splash screens.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * Runs at application start, so it precedes any Facebook AdView load in FeedItemFactory.
     */
    public static void init(App app) {
        AudienceNetworkAds.initialize(app);
    }
}
