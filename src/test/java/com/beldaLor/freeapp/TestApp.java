/*
 * A test application that adjusts the application info before the real startup runs.
 */
package com.beldaLor.freeapp;

import java.io.File;

/**
 * Robolectric runs this in App's place: it gives the app the native library folder that a device
 * always has and Robolectric leaves unset, so App can start Fresco.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Set before super.onCreate; the relative path resolves against the test run's working
        // directory.
        getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        super.onCreate();
    }
}
