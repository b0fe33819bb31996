// Plain stand-in for this host: the real AdMob SDK can't run here. An empty view that reports no
// fill unless AdMobStandIn.fill is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; AdMob's loadAd throws when the ad size is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdMobStandIn.load(this::deliver);
    }

    private void deliver(boolean filled) {
        if (listener == null) {
            return;
        }
        if (filled) {
            listener.onAdLoaded();
        } else {
            // 3: no ad to show
            listener.onAdFailedToLoad(3);
        }
    }
}
