/*
 * Handles the Watch button of the chapter-navigation ad gate. A loaded rewarded ad is shown with
 * an AdRewardCallback that opens this chapter; otherwise pendingAction becomes 2, so
 * onUnityAdsFinish opens the activity's stored chapter after a Unity video.
 */
package com.beldaLor.freeapp.C_read_comic_anime2;

import android.content.DialogInterface;

class WatchAdDialogListener implements DialogInterface.OnClickListener {
    final ReadAnime2ScreenOnlineActivity activity;
    final String chapter;

    WatchAdDialogListener(ReadAnime2ScreenOnlineActivity activity, String chapter) {
        this.activity = activity;
        this.chapter = chapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.rewardedAd.isLoaded()) {
            AdRewardCallback adCallback = new AdRewardCallback(WatchAdDialogListener.this);
            activity.rewardedAd.show(activity.hostActivity, adCallback);
        } else {
            activity.pendingAction = 2;
            activity.showUnityReward();
        }
    }
}
