package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads (the ad service is not rebuilt here): no placement is ever ready, so
 * there is nothing to show.
 */
public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    /**
     * Listeners are dropped, so none is ever called, unlike in the real UnityAds.
     */
    public static void addListener(IUnityAdsListener listener) {
    }

    public static void setListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
