/*
 * Stand-in for the Google Mobile Ads rewarded video (the SDK is not served here, and ad services
 * are not rebuilt). The app only holds one; it calls nothing on it.
 */
package com.google.android.gms.ads.reward;

/**
 * Empty, unlike the SDK's interface.
 */
public interface RewardedVideoAd {
}
