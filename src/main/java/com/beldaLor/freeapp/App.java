/*
 * Runs super.onCreate first, then initializes Fresco with the application, before any activity of
 * the process is created.
 */
package com.beldaLor.freeapp;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts Fresco once for the process: the chapter reader prefetches its pages through it.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
