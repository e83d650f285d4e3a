/*
 * Turns a list of page addresses into full-width ImageViews for a ListView, each loaded through
 * Picasso. imageUrls is the caller's own list, held by reference, so changes the caller makes to
 * it show after the adapter is notified. Every Picasso success appends one height to imageHeights,
 * so its size counts finished loads rather than pages. A failure calls menuShowListener when one
 * is set.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldaLor.freeapp.C_read_comic_anime2.presenter.MenuShowListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter of a chapter's pages, each image full width. imageHeights gets each shown
 * page's height (a numeric string); a page that fails to load calls menuShowListener.
 */
public class ComicListAdapter extends BaseAdapter {
    public List<String> imageUrls;
    /**
     * Grows by one entry per successful load, in the order the loads finish rather than page
     * order; nothing here ever clears it.
     */
    public List<String> imageHeights = new ArrayList<>();
    public MenuShowListener menuShowListener;
    Context context;

    public ComicListAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        // A view is built only when the ListView has none to recycle; a recycled one keeps its
        // layout settings and only gets a new image.
        if (convertView == null) {
            imageView = new ImageView(context);
            // Full width with wrapped height, together with adjustViewBounds, lets each page take
            // the height its aspect ratio needs at that width.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        Picasso.with(context).load(imageUrls.get(position)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Runs after Picasso has set the drawable, so the height read is the loaded
                // image's; a drawable 800 high adds the string "800".
                imageHeights.add(String.valueOf(imageView.getDrawable().getIntrinsicHeight()));
            }

            @Override
            public void onError() {
                // The listener is a public field that may be left unset, hence the null check.
                if (menuShowListener != null) {
                    menuShowListener.show();
                }
            }
        });
        return imageView;
    }
}
