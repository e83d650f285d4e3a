package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void sites() throws Exception {
        Support.startSites();
    }

    @Test
    public void launchShowsTheHomeScreenOfSourceA() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        waitUntil(() -> grid.getAdapter() != null && types.getAdapter() != null);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertTrue(types.getAdapter().getItemCount() > 2);
    }
}
