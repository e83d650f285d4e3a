/*
 * initView finds the list, and initData needs it, so initView must run first. initData reads the
 * saved JSON, parses it with Gson into an insertion-ordered map keyed by string, and hands the
 * map's values to DownloadComicAdapter in that order.
 */
package com.beldaLor.freeapp.E_download_anime2;

import android.view.View;
import android.widget.ListView;

import com.beldaLor.freeapp.E_download_anime2.adapter.DownloadComicAdapter;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadComic;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists the downloaded comics kept as a JSON map under COMIC_DOWNLOAD. It opens offline too.
 */
public class DownloadAnime2Fragment extends BaseFragment {
    ListView comicList;

    @Override
    public int getLayoutId() {
        return R.layout.download_fragment;
    }

    @Override
    public void initView(View rootView) {
        comicList = rootView.findViewById(R.id.lvDownloads);
    }

    @Override
    public void initData() {
        String json = AppUtils.getInstance().getConfigValue("COMIC_DOWNLOAD", "");
        TypeToken<LinkedHashTreeMap<String, DownloadComic>> token = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        };
        // Gson returns null when there is no JSON to read, as when nothing was ever saved, so the
        // check below turns that case into an empty map.
        LinkedHashTreeMap<String, DownloadComic> map = new Gson().fromJson(json, token.getType());
        if (map == null) {
            map = new LinkedHashTreeMap<>();
        }
        // The values are copied into a new ArrayList, so the adapter's list does not follow later
        // changes to the map.
        comicList.setAdapter(new DownloadComicAdapter(new ArrayList<>(map.values()), getActivity()));
    }
}
