/*
 * Shows the downloaded chapters of one comic passed in through the intent, sorted by the number in
 * each chapter name from highest to lowest; tapping a row opens it offline via
 * DownloadChapterAdapter. beforeInit reads the comic and registers a receiver for
 * "sendBroadcastComplete" broadcasts, which report finished downloads in snackbars. initData then
 * builds the list from that comic, and onDestroy unregisters the receiver.
 */
package com.beldaLor.freeapp.E_download_anime2.sub_fragment_c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldaLor.freeapp.E_download_anime2.adapter.DownloadChapterAdapter;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadChapter;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadComic;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.BaseActivity;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.common_anime2.threadpool_anime2.ThreadPoolMangaReceiver;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadChapAnime2Activity extends BaseActivity {
    private DownloadComic comic;
    DownloadChapterAdapter adapter;
    Activity activity;
    ListView chapterList;
    TextView titleView;
    ImageView backButton;
    ThreadPoolMangaReceiver receiver;

    /**
     * Copies the chapter map's values into an array, since a map has no order, and sorts them into
     * a list.
     */
    private List<DownloadChapter> getSortedChapters() {
        List<DownloadChapter> list;
        // The array is sized to the map, so the loop fills every slot before sorting.
        DownloadChapter[] downloadChapters = new DownloadChapter[this.comic.chapters.size()];
        if (this.comic.chapters != null && this.comic.chapters.size() > 0) {
            int i = 0;
            for (String key : this.comic.chapters.keySet()) {
                downloadChapters[i] = this.comic.chapters.get(key);
                i++;
            }
        }
        // Sort by the number in the chapter name, highest first.
        Arrays.sort(downloadChapters, new Comparator<DownloadChapter>() {
            @Override
            public int compare(DownloadChapter a, DownloadChapter b) {
                // The first number in the name counts, decimals included: "Chap 10.5" gives 10.5.
                // A name with no digits, such as "Prologue", counts as 0.
                double number = chapterNumber(a.name);
                // b is compared with a, so larger numbers come first: "Chap 10" comes ahead of
                // "Chap 9".
                return Double.compare(chapterNumber(b.name), number);
            }
        });
        // Arrays.asList gives a fixed-size list backed by the sorted array.
        list = Arrays.asList(downloadChapters);
        return list;
    }

    /**
     * Only the first match counts, so "Vol 2 Chap 15" gives 2 and "1.5.3" gives 1.5. The pattern
     * is compiled on each call.
     */
    private static double chapterNumber(String name) {
        Matcher number = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(name);
        return number.find() ? Double.parseDouble(number.group()) : 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_chap_fragment;
    }

    @Override
    public void initView(View view) {
        this.chapterList = view.findViewById(R.id.lvChaps);
        this.backButton = view.findViewById(R.id.btnBack);
        this.titleView = view.findViewById(R.id.tvTitleTypeComic);
        // Kept so the broadcast receiver can reach the activity's resources.
        this.activity = this;
    }

    @Override
    public void beforeInit() {
        super.beforeInit();
        // The comic arrives whole under MANGA_DOWNLOAD_ITEM_KEY. initData reads it, so this must
        // have run first.
        this.comic = (DownloadComic) getIntent().getExtras().getSerializable(Constants.MANGA_DOWNLOAD_ITEM_KEY);
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        this.receiver = new ThreadPoolMangaReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // isTotal marks the end of all downloads: that snackbar stays until OK is tapped.
                // A single finished chapter gets a long snackbar naming it from the ChapName
                // extra.
                if (extras.getBoolean("isTotal")) {
                    final Snackbar snackbar = Snackbar.make(chapterList, activity.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.GREEN);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(chapterList, activity.getResources().getString(R.string.download_finish_chapter) + extras.getString("ChapName"), Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public void initData() {
        // Chapters are sorted once here; broadcasts only show snackbars and do not refresh the
        // list.
        adapter = new DownloadChapterAdapter(getSortedChapters(), this);
        chapterList.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadChapAnime2Activity.this.finish();
            }
        });
        titleView.setText(comic.title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.receiver);
    }
}
