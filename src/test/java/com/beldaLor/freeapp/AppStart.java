/*
 * The single test method starts the sites, builds MainActivity through create, start and resume
 * with setup(), waits for both home lists to get adapters, then lets three seconds pass before
 * printing and drawing. NATIVE graphics mode makes Robolectric draw real pixels, so the saved
 * bitmap holds what the screen shows.
 */
package com.beldaLor.freeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric (the README's start command, not part of the tests): the
 * launcher activity through the real manifest and resources, with the site stand-in running. It
 * prints what the home screen shows and saves a picture of it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Support.startSites();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvCompleted);
        RecyclerView types = activity.findViewById(R.id.rvTypes);
        Support.waitUntil(() -> grid.getAdapter() != null && types.getAdapter() != null);
        // Gives the covers time to arrive.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // waitUntil gets a condition that is already true on each pass, between 100 ms sleeps,
            // about thirty passes in the three seconds.
            Support.waitUntil(() -> true);
            Thread.sleep(100);
        }
        System.out.println("Home screen, " + ((TextView) activity.findViewById(R.id.rbSourceA)).getText() + ":");
        System.out.println("  types: " + HomeTest.titles(types));
        System.out.println("  titles: " + HomeTest.titles(grid));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path, resolved against the working directory, so target must exist there;
        // try-with-resources closes the stream even if compress throws, and PNG ignores the
        // quality argument.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the screen as target/home-screen.png");
    }
}
