/*
 * initData places HomeAnime2Fragment in R.id.container with a plain replace, adding no back-stack
 * entry for it. Each menu item then swaps the container's fragment through
 * AppUtils.replaceFragment. Offline, the three items come from this activity's own inflate.
 */
package com.beldaLor.freeapp;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldaLor.freeapp.B_home_anime2.HomeAnime2Fragment;
import com.beldaLor.freeapp.B_home_anime2.sub_fragment_3.HomeSearchAnime2Fragment;
import com.beldaLor.freeapp.E_download_anime2.DownloadAnime2Fragment;
import com.beldaLor.freeapp.K_Apps_Anime2.AppsAnime2Fragment;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseActivity;

/**
 * The launcher: shows the home screen; the home screen's menu opens search, downloads and apps.
 */
public class MainActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void initData() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeAnime2Fragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Offline the home screen makes no view and so adds no menu: the launcher adds it, so that
        // the downloads screen still opens.
        if (!AppUtils.getInstance().isNetworkAvailable(this)) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        // Returning true keeps the menu shown, including online when nothing is inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true so the item is consumed; any other id falls to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                AppUtils.getInstance().replaceFragment(getSupportFragmentManager(), new HomeSearchAnime2Fragment(), R.id.container);
                return true;
            case R.id.action_downloads:
                AppUtils.getInstance().replaceFragment(getSupportFragmentManager(), new DownloadAnime2Fragment(), R.id.container);
                return true;
            case R.id.action_apps:
                AppUtils.getInstance().replaceFragment(getSupportFragmentManager(), new AppsAnime2Fragment(), R.id.container);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
