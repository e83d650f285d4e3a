/*
 * Builds WatchAnime2Activity with an Episode under "ChapContent" and waits until the shadowed
 * WebView records a loaded URL. It then checks the player address, the title, the open counter in
 * shared preferences, the fullscreen custom view and the ad card. The ad card is driven by the
 * static Constants.AD_CONFIG_JSON, which the @After hook resets. One test drives
 * VideoLinkPresenterImpl directly, with a callback that collects the episode names it reports.
 */
package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldaLor.freeapp.L_watch_video_screen.WatchAnime2Activity;
import com.beldaLor.freeapp.L_watch_video_screen.link.VideoLinkPresenterImpl;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.Episode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch screen: the episode's player page, its fullscreen video and back, and the in-app ad
 * card, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchScreenTest {
    @BeforeClass
    public static void sites() throws Exception {
        Support.startSites();
    }

    @After
    public void noAdCard() {
        // Reset after every test so that a card set by one test does not appear in later ones.
        Constants.AD_CONFIG_JSON = null;
    }

    static WatchAnime2Activity watch(String url) {
        Episode episode = new Episode();
        episode.url = url;
        episode.name = "";
        Intent intent = new Intent().putExtra("ChapContent", episode);
        WatchAnime2Activity activity = Robolectric.buildActivity(WatchAnime2Activity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The player URL is loaded asynchronously, so the wait pumps the looper until the WebView
        // shadow records a load.
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void anEpisodeLoadsItsPlayerIntoTheWebViewAndCountsTheOpening() {
        // The counter is seeded at "4". Each opening adds one, so it reads 5 after the first
        // screen and 6 after the second.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", Context.MODE_PRIVATE)
                .edit().putString("KEY_NO_CLICK", "4").commit();
        WatchAnime2Activity activity = watch("https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3");
        assertEquals("https://gogo-stream.com/streaming.php?id=moon-rabbit-brigade-episode-3",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Moon Rabbit Brigade Episode 3", ((TextView) activity.findViewById(R.id.tvChapTitle)).getText().toString());
        assertEquals("5", activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE).getString("KEY_NO_CLICK", ""));

        WatchAnime2Activity sourceB = watch("https://gogo-stream.com/videos/river-of-stars-episode-2");
        assertEquals("https://gogo-stream.com/streaming.php?id=river-of-stars-episode-2",
                shadowOf((WebView) sourceB.findViewById(R.id.webView)).getLastLoadedUrl());
        // Reads through the first activity, but both use the same preferences file, so the second
        // opening's increment shows here.
        assertEquals("6", activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE).getString("KEY_NO_CLICK", ""));
    }

    @Test
    public void twoLinkLoadsInARowEachReportTheirOwnEpisode() {
        List<String> names = new ArrayList<>();
        // Both loads start without waiting between them. Each must report its own episode's name,
        // so one load's result cannot replace the other's. The order is not checked, only that
        // both names are present.
        VideoLinkPresenterImpl links = new VideoLinkPresenterImpl(RuntimeEnvironment.getApplication(), (name, link) -> names.add(name));
        links.load("https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3", "1");
        links.load("https://gogo-stream.com/videos/river-of-stars-episode-2", "1");
        waitUntil(() -> names.size() == 2);
        assertTrue(names.contains("Moon Rabbit Brigade Episode 3"));
        assertTrue(names.contains("River of Stars Episode 2"));
    }

    @Test
    public void withTheSearchFlagTheScreenHandsTheEpisodeToTheVideoSearchAndSetsNothingUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", Context.MODE_PRIVATE)
                .edit().putBoolean("KEY_CHECK_FIREBASE", true).commit();
        Episode episode = new Episode();
        episode.url = "https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3";
        episode.name = "Moon";
        WatchAnime2Activity activity = Robolectric.buildActivity(WatchAnime2Activity.class,
                new Intent().putExtra("ChapContent", episode)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("https://www.youtube.com/results?search_query=Moon", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fullscreenVideoTakesTheScreenAndBackLeavesItThenTheScreen() {
        WatchAnime2Activity activity = watch("https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3");
        WebChromeClient chromeClient = shadowOf((WebView) activity.findViewById(R.id.webView)).getWebChromeClient();
        ViewGroup videoLayout = activity.findViewById(R.id.videoLayout);
        View video = new View(activity);
        // The callback does nothing. The shown view must become videoLayout's first child, with
        // the normal layout hidden and the window's fullscreen flag set.
        chromeClient.onShowCustomView(video, () -> { });
        assertEquals(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The first back only leaves fullscreen: the child is removed, the flag is cleared and the
        // activity keeps running. The second back finishes it.
        activity.onBackPressed();
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdCardFromDefaultUrlOpensItsLinkOrThePlayStore() {
        // With type "link" the button reads "See more" and opens the link as the data of a view
        // intent.
        Constants.AD_CONFIG_JSON = "{\"imageUrl\":\"\",\"title\":\"Sister App\",\"description\":\"More to watch\",\"type\":\"link\",\"link\":\"https://example.org/app\"}";
        WatchAnime2Activity activity = watch("https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_app).getVisibility());
        assertEquals("Sister App", ((TextView) activity.findViewById(R.id.tvAdsTitle)).getText().toString());
        assertEquals("See more", ((TextView) activity.findViewById(R.id.btnDownloadNow)).getText().toString());
        activity.findViewById(R.id.btnDownloadNow).performClick();
        assertEquals("https://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());

        // With type "app", tapping the card opens a market details URI carrying the package name
        // from "link".
        Constants.AD_CONFIG_JSON = "{\"imageUrl\":\"\",\"title\":\"Sister App\",\"description\":\"\",\"type\":\"app\",\"link\":\"com.example.sister\"}";
        WatchAnime2Activity store = watch("https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-3");
        store.findViewById(R.id.ads_app).performClick();
        assertEquals("market://details?id=com.example.sister", shadowOf(store).getNextStartedActivity().getDataString());
    }
}
