package com.beldaLor.freeapp.base;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Every getInstance call replaces the shared context with the application context of the one
 * passed, so no activity is kept after it is gone.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private static Context context;

    public static ImageLoader getInstance(Context activity) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        context = activity.getApplicationContext();
        return instance;
    }

    public void showImage(String url, ImageView imageView) {
        // Picasso refuses an empty address; no address clears the view, as null does.
        Picasso.with(context).load(url == null || url.trim().isEmpty() ? null : url).into(imageView);
    }
}
