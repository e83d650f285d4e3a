/*
 * Declares the callbacks a comic loader reports lists of SearchResult through, one per kind of
 * load: normal, more, refresh, search and completed.
 */
package com.beldaLor.freeapp.B_home_anime2.callback;

import com.beldaLor.freeapp.model.SearchResult;

import java.util.List;

public interface ComicListCallback {
    void onNormalComics(List<SearchResult> searchResults);
    void onMoreComics(List<SearchResult> searchResults);
    void onRefreshComics(List<SearchResult> searchResults);
    void onSearchResults(List<SearchResult> searchResults);
    void onCompletedComics(List<SearchResult> searchResults);
}
