/*
 * Adds no behaviour to WebView; the two constructors let it be built in code or inflated from a
 * layout with attributes.
 */
package com.beldaLor.freeapp.common_anime2.view_anime_by_webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the watch screen; VideoChromeClient moves its fullscreen video in and out.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
