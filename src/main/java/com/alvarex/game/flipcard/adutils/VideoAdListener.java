/*
 * Gives energy to the player when a rewarded video pays out and reloads the next ad whenever one
 * is closed. The other callbacks do nothing, and loadRewardedVideoAd has to be called once from
 * outside to load the first ad.
 */
package com.alvarex.game.flipcard.adutils;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

public class VideoAdListener implements RewardedVideoAdListener {

    private RewardedVideoAd videoAd;
    private Context mActivityContext;

    public VideoAdListener(RewardedVideoAd videoAd, Context context){
        this.videoAd=videoAd;
        this.mActivityContext=context;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloading on close means the next ad is ready to show without another explicit load.
        loadRewardedVideoAd();

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The new total is the stored energy plus the reward amount, saved back through
        // PreferenceUtils. For example, a stored value of 3 with a reward of 5 saves 8, and the
        // toast shows "Energy +5".
        int currentEnergy=PreferenceUtils.getRemainingEnergy(mActivityContext);
        int newEnergy=currentEnergy+rewardItem.getAmount();
        PreferenceUtils.setRemainingEnergy(mActivityContext,newEnergy);
        Toast.makeText(mActivityContext,"Energy +"+rewardItem.getAmount(),Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void loadRewardedVideoAd() {
        String videoId = mActivityContext.getString(R.string.video_ad_unit_id);
        // The ad unit id comes from string resources, and the request also registers a test device
        // id.
        videoAd.loadAd(videoId, new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
    }
}
