package com.beldaLor.freeapp.L_watch_video_screen.link;

/**
 * The shown implementation returns at once and reports the result through VideoLinkListener.
 */
public interface VideoLinkPresenter {
    /**
     * Goi ham de thuc hien hanh dong load data
     */
    void  load(String url, String actionType);
}
