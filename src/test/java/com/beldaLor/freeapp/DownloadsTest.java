/*
 * Seeds the stored downloads through the AppUtils config value "COMIC_DOWNLOAD" before launching
 * MainActivity, opens the downloads screen from the menu, and reads rows by asking the adapter for
 * a fresh view at a position. chaptersOfTheStoredComic takes the same path and returns the intent
 * that the row tap starts, which the chapter tests use to build DownloadChapAnime2Activity. The
 * chapter tests check the numeric order of chapter names, the intent for the offline reader, and
 * the snackbars that the completion broadcast brings up.
 */
package com.beldaLor.freeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldaLor.freeapp.C_read_comic_anime2.ReadAnime2ScreenOfflineActivity;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadChapter;
import com.beldaLor.freeapp.E_download_anime2.sub_fragment_c.DownloadChapAnime2Activity;
import com.beldaLor.freeapp.base.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The downloads screen, a download's chapter list and its download-complete messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Holds one comic under the key "k1" with four chapters keyed a to d. The key order differs
     * from the expected display order, so it is the chapter screen's sort that puts Chap 10 before
     * Chap 9 before Chap 2.
     */
    static final String STORED = "{\"k1\":{\"key\":\"k1\",\"title\":\"Glass Knight\",\"description\":\"A knight\",\"chapters\":{"
            + "\"a\":{\"name\":\"Chap 2\",\"uuid\":\"u2\"},\"b\":{\"name\":\"Chap 10\",\"uuid\":\"u10\"},\"c\":{\"name\":\"Chap 9\",\"uuid\":\"u9\"},"
            + "\"d\":{\"name\":\"Prologue\",\"uuid\":\"u0\"}}}}";

    /**
     * Idling the main looper runs the work the menu click posted, so the screen it opens is in
     * place before the list is looked up.
     */
    static ListView openDownloads(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.lvDownloads);
    }

    /**
     * Passing a null convertView makes the adapter inflate a new row on each call, with the
     * listeners it sets. Clicks on that row reach those listeners even though it is not on screen.
     */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theDownloadsListShowsAStoredComicAndDeletesItAfterTheConfirm() {
        // The value is stored before the activity is built so that the downloads screen reads it
        // when it opens.
        AppUtils.getInstance().setConfigValue("COMIC_DOWNLOAD", STORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openDownloads(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glass Knight", rowText(list, 0, R.id.tvTitle));

        // The remove icon only asks for confirmation. Only after the positive button and an idle
        // does the list empty and the stored value become an empty JSON object.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("{}", AppUtils.getInstance().getConfigValue("COMIC_DOWNLOAD", "").trim());
    }

    /** The chapter screen that a tap on the stored comic's row opens. */
    static Intent chaptersOfTheStoredComic() {
        AppUtils.getInstance().setConfigValue("COMIC_DOWNLOAD", STORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openDownloads(activity);
        list.getAdapter().getView(0, null, list).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aDownloadListsItsChaptersHighestFirstAndATapOpensTheOfflineReader() {
        DownloadChapAnime2Activity chapters = Robolectric.buildActivity(DownloadChapAnime2Activity.class,
                chaptersOfTheStoredComic()).setup().get();
        ListView chapterList = chapters.findViewById(R.id.lvChaps);
        assertEquals("Glass Knight", ((TextView) chapters.findViewById(R.id.tvTitleTypeComic)).getText().toString());
        // Numeric order gives 10, 9, 2. A plain descending text sort would give Chap 9, Chap 2,
        // Chap 10.
        assertEquals("Chap 10", rowText(chapterList, 0, R.id.tvChapName));
        assertEquals("Chap 9", rowText(chapterList, 1, R.id.tvChapName));
        assertEquals("Chap 2", rowText(chapterList, 2, R.id.tvChapName));
        // A name without a number comes last.
        assertEquals("Prologue", rowText(chapterList, 3, R.id.tvChapName));

        chapterList.getAdapter().getView(0, null, chapterList).performClick();
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ReadAnime2ScreenOfflineActivity.class.getName(), reader.getComponent().getClassName());
        // The tapped chapter travels under "chap", carrying the uuid of row 0, u10.
        assertEquals("u10", ((DownloadChapter) reader.getSerializableExtra("chap")).uuid);
    }

    @Test
    public void aDownloadCompleteBroadcastShowsItsSnackbar() {
        Intent intent = chaptersOfTheStoredComic();
        DownloadChapAnime2Activity chapters = Robolectric.buildActivity(DownloadChapAnime2Activity.class, intent).setup().get();
        // The action "sendBroadcastComplete" with "ChapName" gives a snackbar naming that chapter.
        chapters.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("ChapName", "Chap 11"));
        Support.waitUntil(() -> chapters.findViewById(R.id.snackbar_text) != null);
        assertEquals("Download finished: Chap 11", ((TextView) chapters.findViewById(R.id.snackbar_text)).getText().toString());

        // A fresh activity built from the same intent, so this snackbar is not confused with the
        // first one. With "isTotal" true and no chapter name, the message is the all-done one.
        DownloadChapAnime2Activity second = Robolectric.buildActivity(DownloadChapAnime2Activity.class, intent).setup().get();
        second.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("isTotal", true));
        Support.waitUntil(() -> second.findViewById(R.id.snackbar_text) != null);
        assertEquals("All chapters are downloaded", ((TextView) second.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
