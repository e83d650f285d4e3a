/*
 * A serializable record of one title's details; its episode list starts empty, not null.
 */
package com.beldaLor.freeapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnimeDetails implements Serializable {
    public String title;
    public String url;
    public String imageUrl;
    public String summary;
    public String releaseDate;
    public String genre;
    public List<Episode> episodes = new ArrayList<>();
}
