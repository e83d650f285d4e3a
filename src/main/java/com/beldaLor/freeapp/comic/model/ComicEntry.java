/*
 * Plain holder pairing a list entry's title with its page url.
 */
package com.beldaLor.freeapp.comic.model;

public class ComicEntry {
    public String url;
    public String title;
}
