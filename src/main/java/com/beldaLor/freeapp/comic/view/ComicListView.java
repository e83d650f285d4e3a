package com.beldaLor.freeapp.comic.view;

import java.util.List;

import com.beldaLor.freeapp.comic.model.ComicEntry;

/**
 * Called on the UI thread. The list is empty when loading or parsing failed.
 */
public interface ComicListView {

    /**
     * Goi khi ay list sach ve
     */
    void showComics(List<ComicEntry> comics);
}
