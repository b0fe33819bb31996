// Plain stand-in for this host: the real Audience Network SDK can't run here.
package com.facebook.ads;

public interface Ad {
}
