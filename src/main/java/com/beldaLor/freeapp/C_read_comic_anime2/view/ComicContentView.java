/*
 * ChapterPresenterImpl calls showChapter from onPostExecute, after closing any progress dialog it
 * showed.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.view;

import java.util.List;

/**
 * Receives a loaded chapter on the UI thread. A failed load gives an empty title and an empty
 * list.
 */
public interface ComicContentView {
    void showChapter(String chapterTitle, List<String> contentURLs);
}
