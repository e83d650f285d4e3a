package com.beldaLor.freeapp.base;

import android.content.Context;
import android.widget.ImageView;

import b.a.a.t;

/**
 * Every getInstance call replaces the shared context, so images load with whichever context was
 * passed last.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private static Context context;

    public static ImageLoader getInstance(Context activity) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        context = activity;
        return instance;
    }

    public void showImage(String url, ImageView imageView) {
        t.a(context).a(url).a(imageView);
    }
}
