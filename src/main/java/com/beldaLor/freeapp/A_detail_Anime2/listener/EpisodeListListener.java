/*
 * Callback contract for handing a loaded list of Episode objects to a listener.
 */
package com.beldaLor.freeapp.A_detail_Anime2.listener;

import com.beldaLor.freeapp.model.Episode;

import java.util.List;

public interface EpisodeListListener {
    void onEpisodesLoaded(List<Episode> episodes);
}
