package base.feed;

import android.content.Context;

import app.feed.AdMobBannerListener;
import app.feed.FacebookBannerListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Extra feed entries: an ad View that the feed adapters show in a banner_container row. A view
 * whose load failed is tagged "-1" by its listener, and the adapters then leave the row empty.
 */
public final class FeedItemFactory {
    private FeedItemFactory() {
    }

    /** AdMob's rectangle when admob is set, else Facebook's; the load is started here. */
    public static Object create(Context context, boolean admob, boolean facebook) {
        if (admob) {
            AdView adView = new AdView(context);
            // MEDIUM_RECTANGLE is 300x250 dp, the same height as Facebook's RECTANGLE_HEIGHT_250,
            // so the row keeps one height whichever network serves the ad.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("YOUR_ADMOB_RECTANGLE_UNIT_ID");
            adView.setAdListener(new AdMobBannerListener(adView));
            // Loading starts before the view is in any row. The listener's tag later decides
            // whether the row shows it.
            adView.loadAd(new AdRequest.Builder().build());
            return adView;
        }
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context,
                "YOUR_FACEBOOK_RECTANGLE_PLACEMENT_ID", com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        adView.setAdListener(new FacebookBannerListener(adView));
        adView.loadAd();
        return adView;
    }
}
