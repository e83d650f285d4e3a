/*
 * Plain data holder for one anime list entry.
 */
package com.beldaLor.freeapp.K_Apps_Anime2.model;

public class AnimeItem {
    public String link;
    public String thumbnail;
    public String title;
    public String description;
}
