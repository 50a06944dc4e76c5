/*
 * Stand-in for Google Mobile Ads' reward (see RewardedVideoAd in this folder).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
