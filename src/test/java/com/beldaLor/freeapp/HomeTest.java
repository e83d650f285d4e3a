/*
 * Launches MainActivity and waits for both the grid and the type list to get adapters, then
 * switches source with the radio buttons and checks the grid, the types, the saved choice, paging
 * on scroll, the type screen and search. Grid contents are read straight from
 * AnimeGridAdapter.items. Type titles come from binding each row through row, which creates and
 * binds a view holder outside any layout. Every wait pumps the main looper, so results that loads
 * post to it land between checks. noDialogShows looks over every dialog Robolectric has recorded,
 * so a switch in the middle of a load can be shown to leave no dialog open.
 */
package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.HomeAnime2Fragment;
import com.beldaLor.freeapp.B_home_anime2.adapter.AnimeGridAdapter;
import com.beldaLor.freeapp.B_home_anime2.sub_fragment_3.HomeAnime2Activity;
import com.beldaLor.freeapp.model.SearchResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen, its type list, the type screen and search, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void sites() throws Exception {
        Support.startSites();
    }

    /**
     * Assumes the adapter is an AnimeGridAdapter. The waits below treat a null last entry as a
     * page not yet loaded.
     */
    static List<SearchResult> gridItems(RecyclerView grid) {
        return ((AnimeGridAdapter) grid.getAdapter()).items;
    }

    /** The titles of every row of a list whose rows show them in R.id.tvTitle. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * createViewHolder followed by bindViewHolder builds the row the way the list would, click
     * listeners included, without attaching it to the list.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static MainActivity launchHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        // The grid and the types each get their adapter when their own load finishes, so the wait
        // needs both.
        waitUntil(() -> grid.getAdapter() != null && types.getAdapter() != null);
        return activity;
    }

    @Test
    public void theGridAndTypesFollowTheChosenSourceAndTheChoiceIsSaved() {
        MainActivity activity = launchHome();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        // Robolectric resets shared preferences between tests, so each test starts on source A.
        assertEquals("Moon Rabbit Brigade", gridItems(grid).get(0).title);
        assertEquals("https://www26.gogoanimes.tv/category/moon-rabbit-brigade", gridItems(grid).get(0).url);
        List<String> typesA = titles(types);
        assertEquals("New Season", typesA.get(0));
        assertEquals("Movies", typesA.get(1));
        assertTrue(typesA.contains("Comedy"));
        // Type names with "18" are left out of the list.
        assertFalse(typesA.contains("Seinen 18+"));

        ((RadioButton) activity.findViewById(R.id.rbSourceB)).setChecked(true);
        // The grid and the types reload separately, so the wait needs both the new grid and the
        // source B type list.
        waitUntil(() -> gridItems(grid).get(0).url.startsWith("https://gogo-stream.com/") && titles(types).contains("POPULAR"));
        assertEquals("River of Stars", gridItems(grid).get(0).title);
        assertEquals(10, gridItems(grid).size());
        // The choice is stored under "SOURCE_WEBSITE_ANIME" in "shared_save_data".
        assertEquals("STREAM_ANIME", activity.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE)
                .getString("SOURCE_WEBSITE_ANIME", ""));

        // The saved choice is the one a new start shows.
        MainActivity again = launchHome();
        assertEquals("River of Stars", gridItems(again.findViewById(R.id.rvCompleted)).get(0).title);
    }

    @Test
    public void scrollingDownLoadsTheNextPageAlsoAfterASourceSwitch() {
        MainActivity activity = launchHome();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        assertEquals(10, gridItems(grid).size());
        // Scrolling starts loading page 2. For source A that adds two titles, 10 + 2 = 12, and the
        // wait also requires the last one to be filled in.
        grid.scrollBy(0, 300);
        waitUntil(() -> gridItems(grid).size() == 12 && gridItems(grid).get(11) != null);
        assertEquals("Lucky Dragon Post", gridItems(grid).get(11).title);

        // Source B pages from its own page 2.
        ((RadioButton) activity.findViewById(R.id.rbSourceB)).setChecked(true);
        waitUntil(() -> gridItems(grid).get(0).url.startsWith("https://gogo-stream.com/"));
        grid.scrollBy(0, 300);
        // Source B's page 2 adds one title, 10 + 1 = 11.
        waitUntil(() -> gridItems(grid).size() == 11 && gridItems(grid).get(10) != null);
    }

    static boolean noDialogShows() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    @Test
    public void aSourceSwitchDuringLoadsShowsOnlyTheNewSourceAndPagesOn() {
        MainActivity activity = launchHome();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RadioButton sourceA = activity.findViewById(R.id.rbSourceA);
        RadioButton sourceB = activity.findViewById(R.id.rbSourceB);
        // Source A's page 2 is still loading when source B is chosen.
        grid.scrollBy(0, 300);
        sourceB.setChecked(true);
        // noDialogShows also requires the loading dialog of source A's unfinished page to be
        // closed.
        waitUntil(() -> gridItems(grid).get(0).url.startsWith("https://gogo-stream.com/") && noDialogShows());
        grid.scrollBy(0, 300);
        waitUntil(() -> gridItems(grid).size() == 11 && gridItems(grid).get(10) != null);
        // Source A's page 2 may finish after the switch, but none of its items may reach the grid.
        for (SearchResult item : gridItems(grid)) {
            assertTrue(item.url.startsWith("https://gogo-stream.com/"));
        }

        // Two quick switches: the loading dialogs of the first one close too.
        sourceA.setChecked(true);
        sourceB.setChecked(true);
        // After the quick switch back to source B, the grid holds only a first page again (10
        // titles) and every dialog is closed.
        waitUntil(() -> gridItems(grid).size() == 10 && titles(activity.findViewById(R.id.rvTypes)).contains("POPULAR")
                && noDialogShows());
        assertEquals("River of Stars", gridItems(grid).get(0).title);
    }

    @Test
    public void aTypeOpensTheTypeScreenWithItsHeaderAndTitles() {
        MainActivity activity = launchHome();
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        // Clicking the Comedy row starts the type screen. Its intent is then used to build
        // HomeAnime2Activity by hand.
        row(types, titles(types).indexOf("Comedy")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();

        HomeAnime2Activity typeScreen = Robolectric.buildActivity(HomeAnime2Activity.class, intent).setup().get();
        assertEquals(View.VISIBLE, typeScreen.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("Comedy", ((TextView) typeScreen.findViewById(R.id.tvTitleTypeComic)).getText().toString());
        RecyclerView grid = typeScreen.findViewById(R.id.rvNormal);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, gridItems(grid).size());
        assertEquals("Comet Kitchen", gridItems(grid).get(1).title);
    }

    @Test
    public void searchShowsTheMatchingTitlesAfterItsDelay() {
        MainActivity activity = launchHome();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        waitUntil(() -> activity.findViewById(R.id.search_view) != null);
        // The label names the source that is currently chosen.
        assertEquals("Show search result from Source A", ((TextView) activity.findViewById(R.id.tvShowResult)).getText().toString());
        SearchView searchView = activity.findViewById(R.id.search_view);
        // The field opens expanded, ready to type.
        assertFalse(searchView.isIconified());
        searchView.setQuery("moon", false);
        // The progress bar shows as soon as the query is set, before any results, and is gone once
        // they arrive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        RecyclerView results = activity.findViewById(R.id.rvSearch);
        waitUntil(() -> results.getAdapter() != null);
        assertEquals(1, gridItems(results).size());
        assertEquals("Moon Rabbit Brigade", gridItems(results).get(0).title);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    static void typeInSearch(MainActivity activity, String query) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        waitUntil(() -> activity.findViewById(R.id.search_view) != null);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
    }

    @Test
    public void leavingSearchBeforeItsDelayOrItsResultsEndsItQuietly() throws Exception {
        MainActivity activity = launchHome();
        typeInSearch(activity, "moon");
        activity.onBackPressed();
        // The wait passes 2.5 seconds of real time while pumping the main looper, so any delayed
        // search work has run by the time the home fragment is checked.
        long end = System.currentTimeMillis() + 2500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeAnime2Fragment);

        // The search has started, but its results come only after the screen is gone.
        typeInSearch(activity, "moon");
        // Sleeping passes real time without running the main looper. The search's queued work then
        // runs only in the idle after back, once the screen is gone.
        Thread.sleep(2000);
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeAnime2Fragment);
    }
}
