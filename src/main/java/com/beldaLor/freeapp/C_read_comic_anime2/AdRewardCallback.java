/*
 * Turns the outcome of a rewarded ad into reader actions: the watch-ad dialog listener passes
 * itself in, and each callback reaches the reader activity and the chapter URL through it. An
 * earned reward or a failed show opens the chapter, and a close or a failed show replaces the
 * activity's rewarded ad with one that is freshly loading.
 */
package com.beldaLor.freeapp.C_read_comic_anime2;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class AdRewardCallback extends RewardedAdCallback {
    final WatchAdDialogListener watchAdDialogListener;

    AdRewardCallback(WatchAdDialogListener watchAdDialogListener) {
        this.watchAdDialogListener = watchAdDialogListener;
    }

    @Override
    public void onRewardedAdOpened() {

    }

    @Override
    public void onRewardedAdClosed() {
        watchAdDialogListener.activity.rewardedAd = watchAdDialogListener.activity.createRewardedAd();
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem reward) {
        watchAdDialogListener.activity.openChapter(watchAdDialogListener.chapter);
    }

    @Override
    public void onRewardedAdFailedToShow(AdError adError) {
        watchAdDialogListener.activity.rewardedAd = watchAdDialogListener.activity.createRewardedAd();
        watchAdDialogListener.activity.openChapter(watchAdDialogListener.chapter);
    }
}
