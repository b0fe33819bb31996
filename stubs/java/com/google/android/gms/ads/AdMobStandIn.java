// Plain stand-in for this host: the real AdMob SDK can't run here. Test hook for the ad stand-ins
// of this package; only tests set it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdMobStandIn {
    /** When true, loads succeed (onAdLoaded); by default every load reports no fill. */
    public static boolean fill;
    /** Number of loadAd calls made so far. */
    public static int loads;

    private AdMobStandIn() {
    }

    // Counts a load and reports its outcome later on the main looper, as the SDK does.
    static void load(final Delivery target) {
        loads++;
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.deliver(filled);
            }
        });
    }

    interface Delivery {
        void deliver(boolean filled);
    }
}
