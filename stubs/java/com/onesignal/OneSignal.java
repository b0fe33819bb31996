// Plain stand-in for this host: the OneSignal push SDK can't run here. Accepts the app's
// init calls and does nothing else.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
