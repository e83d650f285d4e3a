/*
 * A broadcast receiver whose onReceive is empty, so every intent it gets is ignored.
 */
package com.beldaLor.freeapp.common_anime2.threadpool_anime2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThreadPoolMangaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
