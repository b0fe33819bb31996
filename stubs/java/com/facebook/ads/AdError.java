// Plain stand-in for this host: the real Audience Network SDK can't run here.
package com.facebook.ads;

public final class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
