/*
 * Stand-in for the Google Mobile Ads listener (the SDK is not served here, and ad services are not
 * rebuilt). Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
