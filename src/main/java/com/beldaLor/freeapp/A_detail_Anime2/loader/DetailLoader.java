/*
 * Contract for starting an asynchronous detail load for a show page URL.
 */
package com.beldaLor.freeapp.A_detail_Anime2.loader;

public interface DetailLoader {
    void load(String url);
}
