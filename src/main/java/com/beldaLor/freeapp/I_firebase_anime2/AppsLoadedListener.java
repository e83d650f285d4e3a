/*
 * RemoteConfigLoader.loadApps takes one, and AppsAnime2Fragment implements it to fill its list.
 */
package com.beldaLor.freeapp.I_firebase_anime2;

import com.beldaLor.freeapp.K_Apps_Anime2.model.AnimeItem;

import java.util.ArrayList;

/**
 * Receives the "apps" list once remote config has been fetched.
 */
public interface AppsLoadedListener {
    void onAppsLoaded(ArrayList<AnimeItem> apps);
}
