/*
 * Drives the detail activity through Robolectric, passing a search result in the intent, and
 * checks the title and description, the follow button, the paged episode list, the episode launch
 * intents and the continue button. openDetail builds and sets up a fresh activity and waits until
 * its title view exists. openEpisodes clicks the episodes label and waits until the list has an
 * adapter. openedEpisode takes the next started activity from the shadow. The follow state and the
 * saved episode outlive each activity, so later openDetail calls within a test see what earlier
 * clicks stored.
 */
package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldaLor.freeapp.A_detail_Anime2.DetailOfAnime2Activity;
import com.beldaLor.freeapp.L_watch_video_screen.WatchAnime2Activity;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.Episode;
import com.beldaLor.freeapp.model.SearchResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The detail screen and its episode list, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * The source A category address used by most tests; its detail screen shows the "(SOURCE A)"
     * suffix and a list of 120 episodes.
     */
    static final String MOON_RABBIT = "https://www26.gogoanimes.tv/category/moon-rabbit-brigade";

    @BeforeClass
    public static void sites() throws Exception {
        // Runs once for the class, before any activity is built, so the loads the activities start
        // have their sites running.
        Support.startSites();
    }

    /**
     * The item travels under Constants.MANGA_ITEM_KEY. setup() takes the activity through create,
     * start and resume, then the wait pumps the main looper until the title view is found, failing
     * after Support.waitUntil's 20 second limit.
     */
    static DetailOfAnime2Activity openDetail(String url, String title) {
        SearchResult item = new SearchResult();
        item.url = url;
        item.title = title;
        item.imageUrl = "";
        Intent intent = new Intent().putExtra(Constants.MANGA_ITEM_KEY, item);
        DetailOfAnime2Activity activity = Robolectric.buildActivity(DetailOfAnime2Activity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.tvTitle) != null);
        return activity;
    }

    /**
     * Casts whatever view has the id to TextView, so an id that names another kind of view fails
     * here with a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTitleSourceAndGenreAndTheFollowSurvivesAReopen() {
        DetailOfAnime2Activity activity = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        assertEquals("Moon Rabbit Brigade(SOURCE A)", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvIntroduce).contains("Genre: Comedy, Fantasy"));
        assertEquals("Follow", text(activity.getWindow().getDecorView(), R.id.btnBookMark));

        // The first click turns following on; the reopened activity still reading "Unfollow" shows
        // the state was stored, not held only by the first activity.
        activity.findViewById(R.id.btnBookMark).performClick();
        assertEquals("Unfollow", text(activity.getWindow().getDecorView(), R.id.btnBookMark));
        DetailOfAnime2Activity reopened = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        assertEquals("Unfollow", text(reopened.getWindow().getDecorView(), R.id.btnBookMark));

        // Clicking again on the reopened screen turns following off, so a third visit reads
        // "Follow" and the stored state ends as the test found it.
        reopened.findViewById(R.id.btnBookMark).performClick();
        DetailOfAnime2Activity third = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        assertEquals("Follow", text(third.getWindow().getDecorView(), R.id.btnBookMark));
    }

    @Test
    public void followBeforeTheDetailsHaveLoadedDoesNothingAndWorksOnceTheyHave() throws Exception {
        // A one-off server whose only response waits one second before its headers and then sends
        // an empty page, so the first click below lands while the details are still loading.
        MockWebServer slowSite = new MockWebServer();
        slowSite.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("<html><body></body></html>"));
        slowSite.start();
        SearchResult item = new SearchResult();
        item.url = slowSite.url("/slow-title").toString();
        item.title = "Slow Title";
        DetailOfAnime2Activity activity = Robolectric.buildActivity(DetailOfAnime2Activity.class,
                new Intent().putExtra(Constants.MANGA_ITEM_KEY, item)).setup().get();
        // There is no wait before this click, so the details have not arrived and the button must
        // stay at "Follow".
        activity.findViewById(R.id.btnBookMark).performClick();
        assertEquals("Follow", text(activity.getWindow().getDecorView(), R.id.btnBookMark));

        // Once the load has finished the title view is found, and the same click now takes effect.
        waitUntil(() -> activity.findViewById(R.id.tvTitle) != null);
        activity.findViewById(R.id.btnBookMark).performClick();
        assertEquals("Unfollow", text(activity.getWindow().getDecorView(), R.id.btnBookMark));
        slowSite.shutdown();
    }

    @Test
    public void sourceBDetailShowsItsDescription() {
        // A source B address: the title gets the "(SOURCE B)" suffix and the description starts
        // with the genre line.
        DetailOfAnime2Activity activity = openDetail("https://gogo-stream.com/videos/river-of-stars", "River of Stars");
        assertEquals("River of Stars(SOURCE B)", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvIntroduce).startsWith("Genre: Romance, Fantasy. Two ferrymen"));
    }

    /**
     * The list view and its adapter can appear at different times, so the wait checks both before
     * returning the list.
     */
    static ListView openEpisodes(DetailOfAnime2Activity activity) {
        activity.findViewById(R.id.tvEpisodes).performClick();
        waitUntil(() -> activity.findViewById(R.id.lvChaps) != null
                && ((ListView) activity.findViewById(R.id.lvChaps)).getAdapter() != null);
        return activity.findViewById(R.id.lvChaps);
    }

    static String episodeName(ListView list, int position) {
        return ((Episode) list.getAdapter().getItem(position)).name;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call checks a new
     * launch. The episode travels as a Serializable under "ChapContent", and only its url is
     * returned.
     */
    static String openedEpisode(DetailOfAnime2Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchAnime2Activity.class.getName(), intent.getComponent().getClassName());
        return ((Episode) intent.getSerializableExtra("ChapContent")).url;
    }

    @Test
    public void theEpisodeListPagesFiftyAtATimeAndKeepsTheEpisodeToContinue() {
        DetailOfAnime2Activity activity = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        ListView list = openEpisodes(activity);
        // Pages hold 50 rows, newest first, so row 0 of the first page is EP 120.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("EP 120", episodeName(list, 0));
        // 120 episodes make three pages: the buttons read 1, 2, 3.
        assertEquals(View.GONE, activity.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn2).getVisibility());
        // Pages run EP 120 to 71, EP 70 to 21 and EP 20 to 1, so page three holds 120 - 100 = 20
        // rows starting at EP 20.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn3).getVisibility());
        activity.findViewById(R.id.btn3).performClick();
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("EP 20", episodeName(list, 0));
        // btn5 brings back the first page, starting again at EP 120.
        activity.findViewById(R.id.btn5).performClick();
        assertEquals("EP 120", episodeName(list, 0));

        String episode = "https://www26.gogoanimes.tv/moon-rabbit-brigade-episode-";
        // Position 1 on the first page is EP 119. A null view is enough because performItemClick
        // only hands the position to the item click listener.
        list.performItemClick(null, 1, 0);
        assertEquals(episode + "119", openedEpisode(activity));
        // After an episode is opened, the quick menu shows with that episode's name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quickMenu).getVisibility());
        assertEquals("EP 119", text(activity.getWindow().getDecorView(), R.id.tvEpisodeName));
        // Next moves toward newer episodes, from 119 to 120.
        activity.findViewById(R.id.btnNextEp).performClick();
        assertEquals(episode + "120", openedEpisode(activity));
        // The newest episode has no next one.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnNextEp).getVisibility());
        // Previous steps back twice, 120 to 119 to 118, and continue then reopens the last one
        // opened, 118.
        activity.findViewById(R.id.btnPriviousEp).performClick();
        assertEquals(episode + "119", openedEpisode(activity));
        activity.findViewById(R.id.btnPriviousEp).performClick();
        assertEquals(episode + "118", openedEpisode(activity));
        activity.findViewById(R.id.btnReadContinue).performClick();
        assertEquals(episode + "118", openedEpisode(activity));

        // A new visit offers the saved episode at once.
        DetailOfAnime2Activity again = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        // The continue button is visible before the episode list is ever opened.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnReadContinue).getVisibility());
        openEpisodes(again);
        assertEquals("EP 118", text(again.getWindow().getDecorView(), R.id.tvEpisodeName));
    }

    @Test
    public void reopeningTheEpisodeListShowsEachEpisodeOnce() {
        DetailOfAnime2Activity activity = openDetail(MOON_RABBIT, "Moon Rabbit Brigade");
        openEpisodes(activity);
        activity.onBackPressed();
        ListView list = openEpisodes(activity);
        // Page three still holding exactly 20 rows with EP 1 last shows that opening the list a
        // second time did not add the episodes again.
        activity.findViewById(R.id.btn3).performClick();
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("EP 1", episodeName(list, 19));
    }

    @Test
    public void anItemWithAnEmptyLinkOpensAndEndsInTheErrorDialog() {
        // An empty link still opens the screen, with the source B suffix on the title. The
        // episodes click then ends in the error dialog, found through latestDialogMessage.
        DetailOfAnime2Activity activity = openDetail("", "Untitled");
        assertEquals("Untitled(SOURCE B)", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        activity.findViewById(R.id.tvEpisodes).performClick();
        waitUntil(() -> "This comic error".equals(Support.latestDialogMessage()));
    }
}
