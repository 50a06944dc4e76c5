/*
 * Stand-in for Google Mobile Ads' rewarded video (an ad service, not rebuilt here): it is shown as
 * the stand-in InterstitialAd is, loading at once; closing it pays the reward, one unit of "energy",
 * then closes the ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedVideoAd {

    private final InterstitialAd video;

    public RewardedVideoAd(Context context) {
        video = new InterstitialAd(context);
    }

    public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
        video.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdOpened() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }

            @Override
            public void onAdClosed() {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "energy";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        video.setAdUnitId(adUnitId);
        video.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return video.isLoaded();
    }

    public void show() {
        video.show();
    }
}
