/*
 * Any showLoading other than "1", null included, loads without a dialog.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.presenter;

/**
 * Loads one chapter page; showLoading "1" shows a progress dialog while it loads.
 */
public interface ChapterPresenter {
    void loadChapter(String url, String showLoading);
}
