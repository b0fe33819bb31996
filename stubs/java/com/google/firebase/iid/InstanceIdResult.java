// Plain stand-in for this host: Firebase instance ids can't be had here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
