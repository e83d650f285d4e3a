/*
 * Turns ads on or off from one preference: the string stored under KEY_HAVE_DISPLAY_ADS, read
 * through AppUtils.
 */
package com.beldaLor.freeapp.base;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdUtils {
    public static void loadBannerIfEnabled(AdView adView){
        // Only the exact text true enables ads; a missing key reads as false, and True does not
        // match.
        if( AppUtils.getInstance().getString(adView.getContext(), "KEY_HAVE_DISPLAY_ADS", "false").equals("true")){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public static boolean isAdEnabled(Context context){
        if( AppUtils.getInstance().getString(context, "KEY_HAVE_DISPLAY_ADS", "false").equals("true")){
            return true;
        } else {
            return false;
        }
    }
}
