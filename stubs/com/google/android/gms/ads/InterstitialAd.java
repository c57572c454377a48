/*
 * Stand-in for the Google Mobile Ads interstitial (the SDK is not served here, and ad services are
 * not rebuilt). No ad network exists here, so every load answers "no fill": onAdFailedToLoad runs
 * later on the main thread, reaching the listener that was set after loadAd, as the real SDK's
 * answer does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Every loadAd answers with a posted no-fill failure, and unlike the SDK it never checks that an
 * ad unit ID was set.
 */
public final class InterstitialAd {

    private static final int NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("InterstitialAd", "No fill for " + adUnitId);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
