/*
 * ComicListAdapter calls show() from Picasso's error callback, once for each failed page load.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.presenter;

/**
 * Called when a page image fails to load, so the reader can switch to its WebView.
 */
public interface MenuShowListener {
    void show();
}
