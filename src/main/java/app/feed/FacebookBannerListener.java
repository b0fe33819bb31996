/*
 * Facebook ad listener bound to one AdView that reacts only to errors: it hides the view, sets its
 * tag to "-1" and logs the SDK's error message. Loads, clicks and impressions are ignored.
 */
package app.feed;

import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public final class FacebookBannerListener implements AdListener {
    public final AdView adView;

    public FacebookBannerListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adView.setVisibility(View.GONE);
        adView.setTag("-1");
        Log.d("adv", "rect fail=" + adError.getErrorMessage());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
