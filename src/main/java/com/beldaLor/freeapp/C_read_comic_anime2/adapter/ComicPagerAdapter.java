/*
 * Gives a ViewPager one ImageView per page address, built fresh in instantiateItem and filled
 * through ImageLoader. The view serves as the page key: instantiateItem returns it,
 * isViewFromObject compares by identity and destroyItem removes it. imageUrls is the list passed
 * in, so the pager follows changes to it once notifyDataSetChanged is called.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.beldaLor.freeapp.base.ImageLoader;

import java.util.List;

/**
 * ViewPager adapter of a chapter's pages, one image a page.
 */
public class ComicPagerAdapter extends PagerAdapter {
    public List<String> imageUrls;
    Context context;

    public ComicPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance(context).showImage(imageUrls.get(position), imageView);
        // The view is added to the container before it is returned; a page never added would not
        // appear.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // A new chapter replaces every page, so no page view is kept.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
