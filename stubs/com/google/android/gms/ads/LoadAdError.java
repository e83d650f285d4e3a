package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads load error. No ad is served here, so every load ends in
 * this error with code NO_FILL.
 */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError() {
        super(ERROR_CODE_NO_FILL, "No ad available (stand-in)");
    }
}
