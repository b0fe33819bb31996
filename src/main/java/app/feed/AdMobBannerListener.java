/*
 * AdMob listener bound to one AdView. A failed load hides the view, tags it "-1" and logs the
 * error code, while a successful load is only logged.
 */
package app.feed;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public final class AdMobBannerListener extends AdListener {
    public final AdView adView;

    public AdMobBannerListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        adView.setVisibility(View.GONE);
        adView.setTag("-1");
        Log.d("dp", "ad failed=" + errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d("dp", "ad loaded");
    }
}
