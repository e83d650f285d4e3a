package com.beldaLor.freeapp.B_home_anime2.callback;

import com.beldaLor.freeapp.model.SearchResult;

import java.util.List;

/**
 * Receives loaded search results; implementers act only on the callbacks they use and leave the
 * others empty.
 */
public interface ComicListCallback {
    void showComics2(List<SearchResult> searchResults);
    void onMoreComics(List<SearchResult> searchResults);
    void onRefreshComics(List<SearchResult> searchResults);
    void onNextPage(List<SearchResult> searchResults);
    void onLoadFailed(List<SearchResult> searchResults);
}
