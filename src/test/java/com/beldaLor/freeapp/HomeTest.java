package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.adapter.AnimeGridAdapter;
import com.beldaLor.freeapp.B_home_anime2.sub_fragment_3.HomeAnime2Activity;
import com.beldaLor.freeapp.model.SearchResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        waitUntil(() -> grid.getAdapter() != null && types.getAdapter() != null);
        return activity;
    }

    @Test
    public void theGridAndTypesFollowTheChosenSourceAndTheChoiceIsSaved() {
        MainActivity activity = launchHome();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        assertEquals("Moon Rabbit Brigade", gridItems(grid).get(0).title);
        assertEquals("https://www26.gogoanimes.tv/category/moon-rabbit-brigade", gridItems(grid).get(0).url);
        List<String> typesA = titles(types);
        assertEquals("New Season", typesA.get(0));
        assertEquals("Movies", typesA.get(1));
        assertTrue(typesA.contains("Comedy"));
        // Type names with "18" are left out of the list.
        assertFalse(typesA.contains("Seinen 18+"));

        ((RadioButton) activity.findViewById(R.id.rbSourceB)).setChecked(true);
        waitUntil(() -> gridItems(grid).get(0).url.startsWith("https://gogo-stream.com/") && titles(types).contains("POPULAR"));
        assertEquals("River of Stars", gridItems(grid).get(0).title);
        assertEquals(10, gridItems(grid).size());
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
        grid.scrollBy(0, 300);
        waitUntil(() -> gridItems(grid).size() == 12 && gridItems(grid).get(11) != null);
        assertEquals("Lucky Dragon Post", gridItems(grid).get(11).title);

        // Source B pages from its own page 2.
        ((RadioButton) activity.findViewById(R.id.rbSourceB)).setChecked(true);
        waitUntil(() -> gridItems(grid).get(0).url.startsWith("https://gogo-stream.com/"));
        grid.scrollBy(0, 300);
        waitUntil(() -> gridItems(grid).size() == 11 && gridItems(grid).get(10) != null);
    }

    @Test
    public void aTypeOpensTheTypeScreenWithItsHeaderAndTitles() {
        MainActivity activity = launchHome();
        RecyclerView types = activity.findViewById(R.id.rvTypes);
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
        assertEquals("Show search result from Source A", ((TextView) activity.findViewById(R.id.tvShowResult)).getText().toString());
        SearchView searchView = activity.findViewById(R.id.search_view);
        // The field opens expanded, ready to type.
        assertFalse(searchView.isIconified());
        searchView.setQuery("moon", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        RecyclerView results = activity.findViewById(R.id.rvSearch);
        waitUntil(() -> results.getAdapter() != null);
        assertEquals(1, gridItems(results).size());
        assertEquals("Moon Rabbit Brigade", gridItems(results).get(0).title);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
