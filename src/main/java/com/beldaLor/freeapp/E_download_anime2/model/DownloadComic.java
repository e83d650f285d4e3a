/*
 * Serializable record of one downloaded comic: its key, display text, thumbnail URL and its
 * chapters mapped by string key.
 */
package com.beldaLor.freeapp.E_download_anime2.model;

import java.io.Serializable;
import java.util.HashMap;

public class DownloadComic implements Serializable {
    public String key;
    public String title;
    public String description;
    public String thumbnailUrl;
    public HashMap<String, DownloadChapter> chapters = new HashMap<>();
}
