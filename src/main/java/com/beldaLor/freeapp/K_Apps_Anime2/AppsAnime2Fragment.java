/*
 * initView finds the list and the progress bar, loadData passes both the bar and this fragment to
 * RemoteConfigLoader.loadApps, and onAppsLoaded fills the list with a new AnimeListAdapter. The
 * bar must already be found when loadData runs, since it is handed to the loader.
 */
package com.beldaLor.freeapp.K_Apps_Anime2;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldaLor.freeapp.I_firebase_anime2.AppsLoadedListener;
import com.beldaLor.freeapp.K_Apps_Anime2.adapter.AnimeListAdapter;
import com.beldaLor.freeapp.K_Apps_Anime2.model.AnimeItem;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.BaseFragment;
import com.beldaLor.freeapp.base.RemoteConfigLoader;

import java.util.ArrayList;

/**
 * Lists other apps from the remote-config key "apps"; the progress bar shows until they arrive.
 */
public class AppsAnime2Fragment extends BaseFragment implements AppsLoadedListener {
    ListView appList;
    ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.apps_fragment;
    }

    @Override
    public void initView(View rootView) {
        appList = rootView.findViewById(R.id.lvApps);
        progressBar = rootView.findViewById(R.id.progress);
    }

    @Override
    public void loadData() {
        RemoteConfigLoader.loadApps(getActivity(), progressBar, this);
    }

    @Override
    public void onAppsLoaded(ArrayList<AnimeItem> apps) {
        // Hidden before the adapter is set, so an empty list of apps still leaves no spinner
        // showing.
        progressBar.setVisibility(View.GONE);
        appList.setAdapter(new AnimeListAdapter(getActivity(), apps));
    }
}
