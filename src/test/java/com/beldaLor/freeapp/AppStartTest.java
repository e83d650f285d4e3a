/*
 * Each test builds MainActivity with Robolectric's setup() and checks what the container and the
 * action-bar menu show. The sites start once for the whole class; the config-file property is
 * cleared after every test so a file set by one test does not reach the next. shownScreen and
 * shownMenu idle the main looper first, so posted fragment transactions and menu updates have run
 * before they look.
 */
package com.beldaLor.freeapp;

import static com.beldaLor.freeapp.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.HomeAnime2Fragment;
import com.beldaLor.freeapp.B_home_anime2.sub_fragment_3.HomeSearchAnime2Fragment;
import com.beldaLor.freeapp.E_download_anime2.DownloadAnime2Fragment;
import com.beldaLor.freeapp.K_Apps_Anime2.AppsAnime2Fragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The app's start: the launcher shows the home screen, and its menu opens the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void sites() throws Exception {
        Support.startSites();
    }

    @After
    public void noConfigFile() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    static Fragment shownScreen(MainActivity activity) {
        // Fragment commits are posted to the main looper; idling first lets findFragmentById see
        // the latest replace.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The options menu that the action bar shows. */
    static Menu shownMenu(MainActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The menu is read from the toolbar whose id is action_bar, so the count is of the items
        // the screen actually shows.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    @Test
    public void launchShowsTheHomeScreenOfSourceA() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shownScreen(activity) instanceof HomeAnime2Fragment);
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        waitUntil(() -> grid.getAdapter() != null && types.getAdapter() != null);
        // The exact count of ten and the lower bound on types depend on what the started sites
        // serve.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertTrue(types.getAdapter().getItemCount() > 2);
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three items online as well as offline, where MainActivity inflates them itself.
        assertEquals(3, shownMenu(activity).size());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertTrue(shownScreen(activity) instanceof HomeSearchAnime2Fragment);
        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        assertTrue(shownScreen(activity) instanceof DownloadAnime2Fragment);
        shadowOf(activity).clickMenuItem(R.id.action_apps);
        assertTrue(shownScreen(activity) instanceof AppsAnime2Fragment);
        // Back returns to downloads, which holds only if replaceFragment puts each swap on the
        // back stack.
        activity.onBackPressed();
        assertTrue(shownScreen(activity) instanceof DownloadAnime2Fragment);
    }

    @Test
    public void theAppsScreenListsTheAppsOfTheConfigFile() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        // The apps value is itself a JSON string holding an array, so every quote inside an app is
        // escaped for the outer JSON, which in Java source takes a backslash and a quote each.
        String app = "{\\\"title\\\":\\\"Sister App\\\",\\\"description\\\":\\\"More to watch\\\","
                + "\\\"thumbnail\\\":\\\"\\\",\\\"link\\\":\\\"com.example.sister\\\"}";
        // Six copies joined by commas make a six-element array.
        String sixApps = String.join(",", Collections.nCopies(6, app));
        Files.write(config.toPath(), ("{\"apps\": \"[" + sixApps + "]\"}").getBytes(StandardCharsets.UTF_8));
        // Set before the activity is built, so the apps screen finds the file when it loads.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_apps);
        // lvApps is null until the apps fragment's view exists, hence the null test before the
        // cast.
        waitUntil(() -> activity.findViewById(R.id.lvApps) != null
                && ((ListView) activity.findViewById(R.id.lvApps)).getAdapter() != null);
        ListView apps = activity.findViewById(R.id.lvApps);
        // onAppsLoaded hides the bar before setting the adapter, so once the wait ends the bar is
        // already gone.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(6, apps.getAdapter().getCount());
        // With no recycled view, getView builds a fresh row for the first app.
        TextView title = apps.getAdapter().getView(0, null, apps).findViewById(R.id.tvTitle);
        assertEquals("Sister App", title.getText().toString());
        // The first row's rank badge is drawn, and goes when the row is reused for the sixth app.
        android.view.View row = apps.getAdapter().getView(0, null, apps);
        ImageView badge = row.findViewById(R.id.imgNo);
        // The badge image arrives asynchronously, so the test waits for a drawable.
        waitUntil(() -> badge.getDrawable() != null);
        // Passing the same row back as convertView makes the adapter rebind it for position 5, the
        // sixth app.
        apps.getAdapter().getView(5, row, apps);
        waitUntil(() -> badge.getDrawable() == null);
    }

    @Test
    public void offlineTheHomeScreenAsksToConnectButTheDownloadsScreenDoesNot() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline from the moment the activity is
        // built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Do you want to connect to the internet?", Support.latestDialogMessage());
        // Dismissed before the menu is used, so the assertNull below concerns only what the
        // downloads screen does.
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(3, shownMenu(activity).size());
        // performIdentifierAction returns true when an item with that id handled the action, here
        // through onOptionsItemSelected.
        assertTrue(shownMenu(activity).performIdentifierAction(R.id.action_downloads, 0));
        assertTrue(shownScreen(activity) instanceof DownloadAnime2Fragment);
        assertNull(Support.latestDialogMessage());
        assertTrue(activity.findViewById(R.id.lvDownloads) != null);
    }
}
