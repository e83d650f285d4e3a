/*
 * Serializable record of one downloaded chapter: its display name and a random UUID string made at
 * construction.
 */
package com.beldaLor.freeapp.E_download_anime2.model;

import java.io.Serializable;
import java.util.UUID;

public class DownloadChapter implements Serializable {
    public String name;
    public String uuid = UUID.randomUUID().toString();
}
