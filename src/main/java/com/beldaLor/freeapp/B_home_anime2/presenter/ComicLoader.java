/*
 * Declares the three load requests a loader takes: a search, a normal page and a popular page.
 */
package com.beldaLor.freeapp.B_home_anime2.presenter;

public  abstract class ComicLoader {
    public  abstract void search(String query, String showLoading);
    public  abstract void loadNormal(String url, String showLoading);
    public  abstract void loadPopular(String url, String showLoading);
}
