/*
 * A MockWebServer started once for the class answers chapter paths with an HTML page whose h1 is
 * "Part N" followed by two img tags, and any .png path with a bundled PNG. openChapterTwo builds a
 * comic whose episode list runs 3, 2, 1, starts the online reader on chapter 2 and waits for its
 * title; the tests then drive buttons, the speed dialog, the music player and touches. @After
 * resets the static reader settings in Constants, which outlive each activity. The offline test
 * writes empty files into a download folder and checks the order the reader gives them.
 */
package com.beldaLor.freeapp.C_read_comic_anime2;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.Support;
import com.beldaLor.freeapp.C_read_comic_anime2.adapter.ComicListAdapter;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadChapter;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.beldaLor.freeapp.model.Episode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The chapter readers: online from chapter pages served here, offline from a download's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    static MockWebServer server;

    @BeforeClass
    public static void serveChapters() throws Exception {
        // The same PNG is served for every page request, so every page decodes as an image.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/img_cover_default.png"));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Image requests are told apart by the .png suffix; every other path is taken as a
                // chapter.
                if (path.endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
                }
                // Strips the nine-character "/chapter-" prefix: /chapter-2 gives "2", so that
                // page's h1 reads "Part 2" and its images are /page-2-1.png and /page-2-2.png.
                String chapter = path.substring("/chapter-".length());
                return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><h1>Part " + chapter
                        + "</h1><img src=\"/page-" + chapter + "-1.png\"><img src=\"/page-" + chapter + "-2.png\"></body></html>");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServing() throws Exception {
        server.shutdown();
    }

    @After
    public void resetReaderSettings() {
        // Both values are static and outlive the activity, so without this reset one test's
        // changes would carry into the next.
        Constants.MUSIC_COMIC_URL = "";
        Constants.AUTO_SCROLL_SPEED = 8;
    }

    static Episode chapter(int number) {
        Episode episode = new Episode();
        episode.name = "Part " + number;
        // Each episode points at the mock server, so the reader's fetch reaches the dispatcher
        // above.
        episode.url = server.url("/chapter-" + number).toString();
        return episode;
    }

    /** Opens chapter 2 of a comic whose chapters are listed newest first: 3, 2, 1. */
    static ReadAnime2ScreenOnlineActivity openChapterTwo() {
        AnimeDetails comic = new AnimeDetails();
        comic.url = server.url("/comic").toString();
        // Newest first: index 0 is chapter 3, so next from chapter 2 moves toward index 0 and
        // previous toward the end of the list.
        comic.episodes.addAll(Arrays.asList(chapter(3), chapter(2), chapter(1)));
        // The extra keys are the ones the online reader reads; Episode and AnimeDetails go in as
        // extras, so they must be Serializable or Parcelable.
        Intent intent = new Intent().putExtra("ChapContent", chapter(2)).putExtra("comicNomalDetail", comic);
        ReadAnime2ScreenOnlineActivity activity = Robolectric.buildActivity(ReadAnime2ScreenOnlineActivity.class, intent).setup().get();
        waitForChapter(activity, 2);
        return activity;
    }

    static void waitForChapter(ReadAnime2ScreenOnlineActivity activity, int number) {
        TextView title = activity.findViewById(R.id.tvChapTitle);
        // The reader puts "Chapter " before the chapter's h1, so chapter 2's "Part 2" shows as
        // "Chapter Part 2".
        waitUntil(() -> title.getText().toString().equals("Chapter Part " + number));
    }

    static String readContinue() {
        // The tests check only that this saved value contains the url of the chapter last opened.
        return AppUtils.getInstance().getConfigValue("READ_CONTINUE", "");
    }

    @Test
    public void theOnlineReaderShowsPagesInListOrPagerAndMovesBetweenChapters() {
        ReadAnime2ScreenOnlineActivity activity = openChapterTwo();
        ListView list = activity.findViewById(R.id.recycler_view);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ComicListAdapter pages = (ComicListAdapter) list.getAdapter();
        // Each img src comes back absolute, resolved by jsoup against the mock server's address.
        assertEquals(server.url("/page-2-1.png").toString(), pages.imageUrls.get(0));
        assertEquals(server.url("/page-2-2.png").toString(), pages.imageUrls.get(1));
        // The closing page comes last.
        assertEquals("android.resource://com.beldaLor.freeapp/2131165345", pages.imageUrls.get(2));
        // The pages load, closing page included, and the list stays in view.
        waitUntil(() -> pages.imageHeights.size() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgViewStyle).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(readContinue().contains(server.url("/chapter-2").toString()));

        // The style button swaps the list for the pager, which holds the same three pages, closing
        // page included.
        activity.findViewById(R.id.imgViewStyle).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());

        // The list adapter object stays the same; only its imageUrls now hold chapter 3's pages.
        activity.findViewById(R.id.imgNext).performClick();
        waitForChapter(activity, 3);
        assertEquals(server.url("/page-3-1.png").toString(), pages.imageUrls.get(0));
        assertTrue(readContinue().contains(server.url("/chapter-3").toString()));
        // Chapter 3 is the newest: there is no next one.
        assertEquals(View.GONE, activity.findViewById(R.id.imgNext).getVisibility());

        // Two taps on previous walk 3 to 2 to 1; chapter 1 is last in the list, so previous then
        // hides.
        activity.findViewById(R.id.imgPrevious).performClick();
        waitForChapter(activity, 2);
        activity.findViewById(R.id.imgPrevious).performClick();
        waitForChapter(activity, 1);
        assertTrue(readContinue().contains(server.url("/chapter-1").toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.imgPrevious).getVisibility());
    }

    @Test
    public void theSpeedDialogStartsTheAutoScroll() {
        ReadAnime2ScreenOnlineActivity activity = openChapterTwo();
        ComicListAdapter pages = (ComicListAdapter) ((ListView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // Waits for at least one page to have loaded before auto-scroll is started.
        waitUntil(() -> !pages.imageHeights.isEmpty());

        // The play button opens the speed dialog, which is then the latest dialog.
        activity.findViewById(R.id.imgPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(2);
        dialog.findViewById(R.id.btnSpeedOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, (int) Constants.AUTO_SCROLL_SPEED);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void theMusicButtonPlaysAToneAndStopsOnTheNextTap() {
        // Every media source reports a 1500 ms duration and no preparation delay, so the player
        // can start at once in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ReadAnime2ScreenOnlineActivity activity = openChapterTwo();
        activity.findViewById(R.id.imgMusic).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.imgMusic).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());

        // Music left on in one reader is turned off from the next reader of the comic.
        activity.findViewById(R.id.imgMusic).performClick();
        ReadAnime2ScreenOnlineActivity next = openChapterTwo();
        next.findViewById(R.id.imgMusic).performClick();
        assertEquals("", Constants.MUSIC_COMIC_URL);
    }

    static void touch(ReadAnime2ScreenOnlineActivity activity, int action) {
        // Down time 0, event time now, at x 100 and y 300 with meta state 0; every touch in the
        // test uses the same point.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, 300, 0));
    }

    @Test
    public void aTapTogglesTheMenuButAPressHeldPastTheDelayDoesNot() {
        ReadAnime2ScreenOnlineActivity activity = openChapterTwo();
        View header = activity.findViewById(R.id.rlHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        // A quick down and up, then 110 ms of idle time, lets the reader's delayed toggle run and
        // hide both menus.
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlVerticalMenu).getVisibility());

        // Here the 110 ms pass while the finger is still down, past the delay, so the up that
        // follows does not toggle and the header stays hidden.
        touch(activity, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        touch(activity, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, header.getVisibility());

        // A second quick tap toggles the menus back to visible.
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void theOfflineReaderListsADownloadsPagesInPageOrder() throws Exception {
        DownloadChapter chapter = new DownloadChapter();
        chapter.name = "Chap 1";
        // The folder is ANIME_FOLDER followed by the chapter's uuid under external storage, where
        // the offline reader looks for its pages.
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.ANIME_FOLDER + chapter.uuid);
        folder.mkdirs();
        // Created out of order, with "10.jpg" first, to show the reader sorts by page number: as
        // plain text "10.jpg" would sort before "2.png".
        for (String page : new String[]{"10.jpg", "2.png", "1.jpg"}) {
            new File(folder, page).createNewFile();
        }
        ReadAnime2ScreenOfflineActivity activity = Robolectric.buildActivity(ReadAnime2ScreenOfflineActivity.class,
                new Intent().putExtra("chap", chapter)).setup().get();
        ComicListAdapter pages = (ComicListAdapter) ((ListView) activity.findViewById(R.id.recycler_view)).getAdapter();
        String base = "file://" + folder.getPath() + "/";
        assertEquals(Arrays.asList(base + "1.jpg", base + "2.png", base + "10.jpg"), pages.imageUrls);

        // No folder is created for this chapter, so the reader shows the error dialog instead of
        // an empty list.
        DownloadChapter missing = new DownloadChapter();
        missing.name = "Chap 2";
        Robolectric.buildActivity(ReadAnime2ScreenOfflineActivity.class, new Intent().putExtra("chap", missing)).setup();
        assertEquals("Chapter error", Support.latestDialogMessage());
    }
}
