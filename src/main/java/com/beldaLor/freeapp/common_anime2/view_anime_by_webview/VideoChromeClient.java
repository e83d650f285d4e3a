/*
 * The WebView calls onShowCustomView and onHideCustomView; the activity holding the layouts calls
 * onBackPressed from its own back handling and treats true as back having been used. Whether
 * videoView is null is the whole fullscreen state: set on show, cleared on hide, and tested by
 * both onHideCustomView and onBackPressed.
 */
package com.beldaLor.freeapp.common_anime2.view_anime_by_webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video: the video view goes into videoLayout while nonVideoLayout
 * hides, and the listener hears true; leaving it, or back while it is shown, undoes that and the
 * listener hears false.
 */
public class VideoChromeClient extends WebChromeClient {

    /**
     * Told when the page's video enters (true) or leaves (false) fullscreen.
     */
    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private FullscreenListener fullscreenListener;
    private View videoView;
    /**
     * Kept so that leaving fullscreen can tell the WebView through onCustomViewHidden.
     */
    private CustomViewCallback videoViewCallback;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the page's place in the layout while the video covers
        // it.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Makes a repeat call do nothing, so the views are restored and the listener hears false
        // only once per fullscreen.
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Cleared before the callback and the listener run, so a call back into this method from
        // either returns at the guard.
        videoView = null;
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    // Shown by the WebView while a video buffers.
    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    /**
     * Back leaves the fullscreen video when one is shown (returns true); otherwise the caller
     * handles back itself.
     */
    public boolean onBackPressed() {
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
