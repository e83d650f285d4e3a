package com.unity3d.services.banners;

/**
 * Stand-in for the Unity Ads banner error.
 */
public class BannerErrorInfo {
}
