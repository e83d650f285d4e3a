/*
 * Public fields with no behaviour; each stays null until a caller sets it.
 */
package com.beldaLor.freeapp.D_bookmark_anime2.model;

/**
 * One followed title, kept as JSON in the COMIC_MARK map under its url.
 */
public class BookmarkComic {
    public String title;
    public String name;
    public String url;
    public String imageUrl;
}
