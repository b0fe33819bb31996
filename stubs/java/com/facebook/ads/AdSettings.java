// Plain stand-in for this host: the real Audience Network SDK can't run here.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
