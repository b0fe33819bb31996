// Plain stand-in for this host: the real Audience Network SDK can't run here. An empty view that
// reports no fill unless FacebookStandIn.fill is set.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        FacebookStandIn.load(this::deliver);
    }

    private void deliver(boolean filled) {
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
