/*
 * Stand-in for the Google Mobile Ads entry point (the SDK is not served here, and ad services are
 * not rebuilt). There is no ad network to start.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Each rewarded-video call returns a new object, unlike the SDK's singleton.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "No ad network for " + applicationCode);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
        };
    }
}
