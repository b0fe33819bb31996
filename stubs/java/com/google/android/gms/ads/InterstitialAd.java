// Plain stand-in for this host: the real AdMob SDK can't run here. Reports no fill unless
// AdMobStandIn.fill is set; show() only uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdMobStandIn.load(this::deliver);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing; AdMob would call onAdOpened, later onAdClosed.
     */
    public void show() {
        loaded = false;
    }

    private void deliver(boolean filled) {
        loaded = filled;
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
