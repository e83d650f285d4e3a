/*
 * Contract for starting an asynchronous episode-list load for a page URL.
 */
package com.beldaLor.freeapp.A_detail_Anime2.loader;

public interface ChapterLoader {
    void load(String url);
}
