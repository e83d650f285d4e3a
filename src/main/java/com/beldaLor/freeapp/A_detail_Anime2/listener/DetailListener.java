/*
 * Callback contract for handing one loaded AnimeDetails object to a listener.
 */
package com.beldaLor.freeapp.A_detail_Anime2.listener;

import com.beldaLor.freeapp.model.AnimeDetails;

public interface DetailListener {
    void onDetailLoaded(AnimeDetails details);
}
