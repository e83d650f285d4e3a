package com.beldaLor.freeapp.comic.list;

/**
 * Loads the source site's menu and hands the entries to ComicListView.
 */
public interface ComicListPresenter {

    /**
     * goi ham de thuc hien hanh dong load data
     */
    void start();
}
