/*
 * Stand-in for the ads SDK's ad listener, which is not served here. onAdLoaded() is called when an
 * ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
