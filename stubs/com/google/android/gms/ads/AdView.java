/*
 * Stand-in for the Google Mobile Ads banner (the SDK is not served here, and ad services are not
 * rebuilt). It is the empty slot that layouts inflate: with no ad network, loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * loadAd only logs, so no ad ever loads, unlike the real SDK.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "No ad network: the banner stays empty.");
    }
}
