// Plain stand-in for this host: the real Audience Network SDK can't run here. Nothing to start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
