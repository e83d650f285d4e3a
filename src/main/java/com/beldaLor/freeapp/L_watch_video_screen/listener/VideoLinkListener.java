package com.beldaLor.freeapp.L_watch_video_screen.listener;

/**
 * On failure, chapter is "Chapter error" and linkVideo is empty.
 */
public interface VideoLinkListener {
    /**
     * goi khi co data quan tam
     */
    void onLinkReady(String chapter, String linkVideo);
}
