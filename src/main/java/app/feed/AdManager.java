/*
 * Fills a RelativeLayout with a banner or medium-rectangle ad from either the Facebook ads SDK or
 * AdMob, and loads interstitials that the caller shows later. showBanner picks a network at random
 * and stores both unit ids in fields. Each failure handler then tries the other network once,
 * gated by the shared fallbackEnabled flag, which the rectangle handlers also read and clear.
 * showInterstitial throttles requests with a counter in SharedPreferences, loads Facebook first
 * and falls back to AdMob through fallbackId, reporting to the single stored callback.
 * isInterstitialLoaded and showLoadedInterstitial are then used to display whichever ad is ready.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlerel.dp.videostatus.App;
import com.renlerel.dp.videostatus.DownloadActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Random;

public class AdManager {
    /**
     * Holds the interstitial throttle counter under the key count1.
     */
    public final SharedPreferences prefs;
    public Context context;
    public App app;
    public BannerListener bannerListener;
    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * One-shot permission for a failure handler to try the other network. showBanner sets it true
     * and each handler that uses it sets it false, so failures on both networks stop after two
     * attempts instead of alternating forever. It defaults to false, so a rectangle requested
     * before any showBanner call skips the network swap and goes straight to the banner path.
     */
    public boolean fallbackEnabled;
    /**
     * Overwritten by each showInterstitial call; both interstitial listeners report to whichever
     * callback was stored last.
     */
    public AdCallback callback;
    /**
     * AdMob unit id for the interstitial fallback, set before the Facebook load starts so that
     * interstitialListener.onError can read it.
     */
    public String fallbackId;

    /**
     * Kept in fields so the failure listeners, which run later, can start the other network's
     * banner or rectangle with the ids from the latest showBanner call; both stay null until
     * showBanner runs.
     */
    public String admobBannerId;
    public String facebookBannerId;

    /**
     * Shared listener for Facebook interstitials. A load reports success to callback, but an error
     * starts the AdMob interstitial instead of reporting failure, so callback.onAdFailed comes
     * only after AdMob has failed as well.
     */
    public InterstitialAdListener interstitialListener = new InterstitialAdListener() {

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            loadAdmobInterstitial(fallbackId);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            callback.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
    };

    /**
     * Receives the outcome of showInterstitial: onAdFailed at once for a throttled call, otherwise
     * the result of the Facebook load or of its AdMob fallback.
     */
    public interface AdCallback {
        void onAdLoaded();

        void onAdFailed();
    }

    /**
     * Empty; it serves only as the declared type of bannerListener, which the rectangle failure
     * handlers cast to the download screen's listener type.
     */
    public interface BannerListener {

    }

    /**
     * Reads App.instance, so the application object must exist before any AdManager is built;
     * prefs is taken from it once here.
     */
    public AdManager(Context context) {
        this.context = context;

        app = App.instance;
        prefs = app.getPrefs();
    }

    // region banner
    public void showBanner(final RelativeLayout layout, String facebookBannerId, String admobBannerId, boolean isHome) {
        // Re-arms the single swap to the other network for this banner request.
        fallbackEnabled = true;

        this.facebookBannerId = facebookBannerId;
        this.admobBannerId = admobBannerId;

        // Gives each network an even chance of going first. For example, nextBoolean true loads
        // the Facebook banner, and a Facebook failure then tries AdMob with admobBannerId. isHome
        // is passed on as isSmall.
        if (new Random().nextBoolean()) {
            showFacebookBanner(layout, facebookBannerId, isHome);
        } else {
            showAdmobBanner(layout, admobBannerId, isHome);
        }
    }

    /**
     * isSmall true picks the height-50 Facebook banner and false the height-90 one. The view joins
     * layout only once it has loaded.
     */
    public final void showFacebookBanner(final RelativeLayout layout, String id, final boolean isSmall) {

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");

        com.facebook.ads.AdSize adSize;

        if (isSmall) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        }

        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, id, adSize);
        adView.loadAd();
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Clears earlier ad views so that a repeated or fallback request leaves a single
                // ad in layout.
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                layout.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("ad", "facebook banner fail");
                // Hides the container first; it becomes visible again only if the fallback loads.
                layout.setVisibility(View.GONE);

                // Only the first failure after showBanner swaps networks. Clearing the flag
                // afterwards keeps the AdMob failure handler from coming back here.
                if (fallbackEnabled) {
                    showAdmobBanner(layout, admobBannerId, isSmall);
                }

                fallbackEnabled = false;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Always requests AdMob's smart banner size; isSmall does not affect AdMob and is only passed
     * on to the Facebook fallback.
     */
    public final void showAdmobBanner(final RelativeLayout layout, String adId, final boolean isSmall) {

        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adId);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID");
        adView.loadAd(builder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                layout.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ad", "admob banner fail");
                layout.setVisibility(View.GONE);

                // Mirror of the Facebook handler. After one swap in either direction the flag is
                // false, so a second failure only hides the layout.
                if (fallbackEnabled) {
                    showFacebookBanner(layout, facebookBannerId, isSmall);
                }

                fallbackEnabled = false;
            }
        });
    }
    // endregion


    // region rectangle
    public final void showAdmobRectangle(final RelativeLayout layout, String adId) {

        // Requests an AdMob medium rectangle. On failure it tries a Facebook rectangle once, then
        // the download screen's banner.
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID");
        adView.loadAd(builder.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ad", "admob banner fail");
                layout.setVisibility(View.GONE);

                // With the fallback spent, a failed rectangle turns to a banner; bannerListener
                // must then be a DownloadActivity.BannerFallbackListener or the cast throws.
                if (fallbackEnabled) {
                    // Reuses the Facebook banner placement id stored by the last showBanner call
                    // as the rectangle placement.
                    showFacebookRectangle(layout, facebookBannerId);
                    // cleared here, not after the else: showBanner re-arms it for the banner
                    fallbackEnabled = false;
                }else{
                    // falls back to the banner owned by the download screen's listener
                    DownloadActivity.BannerFallbackListener listener = (DownloadActivity.BannerFallbackListener) bannerListener;
                    listener.adManager.showBanner(listener.container, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", false);
                }
            }
            @Override
            public void onAdLoaded() {
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                layout.addView(adView);
            }
        });
    }

    /**
     * Facebook counterpart of showAdmobRectangle using the height-250 rectangle size. A failure
     * swaps once to an AdMob rectangle with admobBannerId, and after that falls back to the
     * download screen's banner.
     */
    public final void showFacebookRectangle(final RelativeLayout layout, String id) {

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");

        com.facebook.ads.AdSize adSize;

        adSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;

        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, id, adSize);
        adView.loadAd();
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                layout.removeAllViews();
                layout.setVisibility(View.VISIBLE);
                layout.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Cleared inside the branch, so a failing AdMob rectangle then takes the banner
                // path instead of coming back here.
                if (fallbackEnabled) {
                    showAdmobRectangle(layout, admobBannerId);
                    fallbackEnabled = false;
                }else{
                    // falls back to the banner owned by the download screen's listener
                    DownloadActivity.BannerFallbackListener listener = (DownloadActivity.BannerFallbackListener) bannerListener;
                    listener.adManager.showBanner(listener.container, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", false);
                }

                Log.d("adv", "rect fail");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }
    // endregion

    // region interstitial
    public final void loadAdmobInterstitial(String adId) {
        // Builds a fresh AdMob interstitial each time, replacing admobInterstitial, and reports
        // both outcomes to callback, so showInterstitial must already have set callback.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID");
        final AdRequest request = builder.build();

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(adId);
        admobInterstitial.loadAd(request);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onAdFailed();
            }
        });

    }

    /**
     * Only loads an ad; nothing is shown here. The caller later checks isInterstitialLoaded or
     * calls showLoadedInterstitial.
     */
    public void showInterstitial(String facebookId, final String admobId, boolean force, AdCallback callback) {
        this.callback = callback;

        // unless forced, only every fourth call actually loads an interstitial
        if (!force) {
            // Counter trace: stored values 1, 2 and 3 each fail and increment. The fourth call
            // reads 4, where 4 % 4 == 0, so it resets the counter to 1 and loads. commit writes
            // synchronously, so the next call reads the updated value.
            int count = prefs.getInt("count1", 1);

            if (count % 4 != 0) {
                // A throttled call reports failure synchronously, before showInterstitial returns.
                callback.onAdFailed();

                prefs.edit().putInt("count1", count + 1).commit();
                return;
            } else {
                prefs.edit().putInt("count1", 1).commit();
            }
        }

        fallbackId = admobId;

        // Each unthrottled call replaces the previous Facebook interstitial. The earlier AdMob
        // interstitial stays in admobInterstitial until a Facebook error loads a new one.
        facebookInterstitial = new InterstitialAd(context, facebookId);
        facebookInterstitial.setAdListener(interstitialListener);

        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        facebookInterstitial.loadAd();

    }

    /**
     * Returns true if either network has an ad ready, checking Facebook first.
     */
    public boolean isInterstitialLoaded() {
        if(facebookInterstitial != null && facebookInterstitial.isAdLoaded()){
            return true;
        }

        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            return true;
        }

        return false;
    }

    /**
     * Shows at most one ad, preferring Facebook, and returns false when neither is loaded.
     */
    public boolean showLoadedInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
            return true;
        }

        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            admobInterstitial.show();
            return true;
        }

        return false;
    }
    // endregion
}
