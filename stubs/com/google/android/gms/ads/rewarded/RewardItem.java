package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads reward; none is ever earned here.
 */
public interface RewardItem {
}
