package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener. The LoadAdError form hands on to the older
 * error-code form, so an override of either hears a failed load.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
