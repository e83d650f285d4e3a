package com.unity3d.services.banners;

/**
 * Stand-in for the Unity Ads banner size.
 */
public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
