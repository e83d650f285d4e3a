/*
 * Shows the pages of a downloaded chapter from device storage in a list, and announces finished
 * downloads with Snackbars. onCreate reads the DownloadChapter from the "chap" extra, turns its
 * folder into ordered file URLs through loadPageUrls, and gives them to ComicListAdapter. It also
 * registers a receiver for "sendBroadcastComplete" broadcasts, which onDestroy unregisters, so
 * these messages arrive only while the screen exists.
 */
package com.beldaLor.freeapp.C_read_comic_anime2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.beldaLor.freeapp.C_read_comic_anime2.adapter.ComicListAdapter;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadChapter;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.common_anime2.threadpool_anime2.ThreadPoolMangaReceiver;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadAnime2ScreenOfflineActivity extends AppCompatActivity implements View.OnClickListener {

    ListView chapterList;
    TextView chapterTitle;
    ImageView backButton;
    ComicListAdapter pageAdapter;
    DownloadChapter chapter;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_comic_image_local_activity);

        chapterList = findViewById(R.id.recycler_view);
        chapterTitle = findViewById(R.id.tvChapTitle);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The extras must carry the "chap" DownloadChapter: its name titles the screen and its
        // uuid names the page folder.
        chapter = (DownloadChapter) bundle.getSerializable("chap");
        chapterTitle.setText(chapter.name);

        List<String> urls = loadPageUrls(chapter.uuid);

        pageAdapter = new ComicListAdapter(this, urls);
        chapterList.setAdapter(pageAdapter);

        // Found before the receiver is registered, since each Snackbar is anchored to it.
        rootLayout = findViewById(R.id.rlContainer);


        IntentFilter s_intentFilter = new IntentFilter("sendBroadcastComplete");

        downloadReceiver = new ThreadPoolMangaReceiver() {

            @Override public void onReceive(Context context, Intent intent) {


                Bundle bundle = intent.getExtras();
                // "isTotal" true means every chapter finished, and that Snackbar stays until OK is
                // tapped; otherwise a long Snackbar names the chapter from "ChapName".
                if (bundle.getBoolean("isTotal")) {
                    final Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    // snackbar_text is the Material Snackbar's message view, recoloured green
                    // here.
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar
                            .make(rootLayout, getResources().getString(R.string.download_finish_chapter) + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }


            }
        };
        registerReceiver(downloadReceiver, s_intentFilter);


    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    RelativeLayout rootLayout;
    ThreadPoolMangaReceiver downloadReceiver;

    /**
     * Builds one file URL per page from the folder named by title under external storage and
     * ANIME_FOLDER, ordered by page number. Files 10.jpg, 2.png and 1.jpg give pages 1, 2, 10 and
     * URLs ending /1.jpg, /2.png and /10.jpg. A missing or empty folder shows an error dialog and
     * returns an empty list.
     */
    public List<String> loadPageUrls(String title) {
        List<String> chapterImage = new ArrayList<>();
        List<Integer> pages = new ArrayList<>();
        Map<Integer, String> ext2 = new HashMap<>();
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + Constants.ANIME_FOLDER + title);
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            // Page files are named by their page number
            for (File f : files) {

                // After stripping .jpg and .png the name must parse as an integer; any other name
                // makes parseInt throw NumberFormatException.
                String last = f.getName().replace(".jpg", "").replace(".png", "");
                int iLast = Integer.parseInt(last);
                pages.add(iLast);
                String ext = Uri.fromFile(f).toString();
                // The extension is remembered per page number, matched case-insensitively on the
                // file URI.
                if (ext.toUpperCase().contains(".PNG")) {
                    ext2.put(iLast, ".png");
                } else if (ext.toUpperCase().contains(".JPG")) {
                    ext2.put(iLast, ".jpg");
                }
            }
            // Sorting the integers gives numeric order, so page 10 follows page 9 rather than page
            // 1.
            Collections.sort(pages);
            for (int a : pages
                    ) {
                chapterImage.add("file://" + file.getPath() + "/" + a + ext2.get(a));
            }
        } else {
            AppUtils.getInstance().showOkDialog(this, "Error", "Chapter error", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }

        return chapterImage;
    }
}
