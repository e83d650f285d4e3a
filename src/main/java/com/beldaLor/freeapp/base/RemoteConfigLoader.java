/*
 * Fetches Firebase Remote Config, reads the apps key as a JSON list of AnimeItem with Gson, and
 * passes the list to the listener. The listener runs only after a successful fetch. When the parse
 * yields null it gets an empty list instead, so it never receives null.
 */
package com.beldaLor.freeapp.base;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.beldaLor.freeapp.I_firebase_anime2.AppsLoadedListener;
import com.beldaLor.freeapp.K_Apps_Anime2.model.AnimeItem;
import com.beldaLor.freeapp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RemoteConfigLoader {

    public static void loadApps(Activity activity, ProgressBar progressBar, AppsLoadedListener appsLoadedListener) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A zero expiration makes cached values count as stale at once, so every call asks the
        // server again.
        long cacheExpiration = 0L;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults are set before the fetch, so getString still has a value for keys the server
        // does not send.
        mFirebaseRemoteConfig.setDefaults(R.xml.config_default);
        //Fetch config map
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The callback is bound to the activity, so the Tasks API drops it once that
                // activity stops. A failed fetch leaves the listener uncalled.
                if (task.isSuccessful()) {
                    // Activation must come before getString, or the read returns the previously
                    // active values or the defaults.
                    mFirebaseRemoteConfig.activateFetched();
                    String appStr = mFirebaseRemoteConfig.getString("apps");
                    GenericTypeIndicator<ArrayList<AnimeItem>> genericTypeIndicator = new GenericTypeIndicator<ArrayList<AnimeItem>>() {
                    };
                    Type type = new TypeToken<ArrayList<AnimeItem>>() {
                    }.getType();
                    ArrayList<AnimeItem> apps = new Gson().fromJson(appStr, type);
                    if (apps != null) {
                        appsLoadedListener.onAppsLoaded(apps);
                    } else {
                        appsLoadedListener.onAppsLoaded(new ArrayList<AnimeItem>());
                    }
                }
            }
        });
    }
}
