package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Unity Ads banner (the ad service is not rebuilt here): an empty view whose
 * load always fails, reported to its listener.
 */
public class BannerView extends View {
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onBannerFailedToLoad(this, new BannerErrorInfo());
        }
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerClick(BannerView bannerView);
    }
}
