package com.beldaLor.freeapp.base;

/**
 * These fields are static and not final, so any code can reassign them at runtime. AD_CONFIG_JSON
 * (the in-app ad card, as AdConfig JSON) stays null until something assigns it.
 */
public class Constants {
    public static String PACKAGE_NAME = "com.beldaLor.freeapp";
    public static String AD_CONFIG_JSON;
    public static Integer AUTO_SCROLL_SPEED = 8;
    public static String MUSIC_COMIC_URL = "";
    public static String CLEAR_CACHE_KEY = "KEY_CLEAR_CACHE";
    /**
     * The folder name starts and ends with a slash, so it joins to a base path and a file name
     * without extra separators.
     */
    public static String ANIME_FOLDER = "/AnimeH2/";
    public static String APP_ID = "YOUR_PAGE_NAME-YOUR_PAGE_ID";
    public static String PROJECT_NUMBER = "YOUR_PAGE_ID";
    public static Boolean DEBUG_ENABLED = false;
    public static String MANGA_ITEM_KEY = "KEY_MANGA_ITEM";
    public static String MANGA_DOWNLOAD_ITEM_KEY = "KEY_MANGA_DOWNLOAD_ITEM";
    public static String MANGA_URL_ITEM_KEY = "KEY_MANGA_URL_ITEM";
    public static String MANGA_SHOW_HEADER_ITEM_KEY = "KEY_MANGA_SHOW_HEADER_ITEM";
    public static String MANGA_HEADER_TITLE_ITEM_KEY = "KEY_MANGA_HEADER_TITLE_ITEM";
    public static String SOURCE_SITE_URL = "https://www26.gogoanimes.tv/";
    public static String STREAM_SITE_URL = "https://gogo-stream.com/";
    public static String CURRENT_SOURCE = "";
    public static String SOURCE_WEBSITE_KEY = "SOURCE_WEBSITE_ANIME";
    public static String GOGO_ANIMES_VALUE = "GOGO_ANIMES";
    public static String STREAM_ANIME_VALUE = "STREAM_ANIME";
    public static String UNITY_GAME_ID = "3937289";
    public static String FALSE_STRING = "false";
}
