// Plain stand-in for this host: the real Audience Network SDK can't run here. Reports no fill
// unless FacebookStandIn.fill is set; show() only uses the loaded ad up.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        FacebookStandIn.load(this::deliver);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Calls no listener, unlike the SDK's displayed and dismissed callbacks.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        return true;
    }

    private void deliver(boolean filled) {
        loaded = filled;
        if (listener == null) {
            return;
        }
        if (filled) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError("No fill"));
        }
    }
}
