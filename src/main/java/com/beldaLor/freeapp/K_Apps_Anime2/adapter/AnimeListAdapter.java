/*
 * Feeds a list view with rows built from AnimeItem objects: each row shows the item's title,
 * description and thumbnail, and the first five positions also get a rank badge. Rows are recycled
 * through a ViewHolder kept in each row's tag. Every image, including the badges addressed as
 * android.resource URIs built from the package name and a drawable id, goes through the shared
 * ImageLoader.
 */
package com.beldaLor.freeapp.K_Apps_Anime2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.K_Apps_Anime2.model.AnimeItem;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.ImageLoader;

import java.util.List;

public class AnimeListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * getCount or getView.
     */
    List<AnimeItem> items;
    Activity activity;

    public AnimeListAdapter(Activity activity, List<AnimeItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnimeItem item = items.get(position);
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and a
        // fresh holder is stored in its tag; otherwise the holder stored on an earlier pass is
        // read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.app_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up again on each call, recycled rows included, then filled from the
        // item at this position.
        holder.title = convertView.findViewById(R.id.tvTitle);
        holder.title.setText(item.title);

        holder.thumbnail= convertView.findViewById(R.id.imgThumb);
        holder.numberImage = convertView.findViewById(R.id.imgNo);

        holder.description = convertView.findViewById(R.id.tvDesc);
        holder.description.setText(item.description);

        // The item's thumbnail address and the row's image view go to the shared loader, which
        // draws the image there.
        ImageLoader.getInstance(activity).showImage(item.thumbnail, holder.thumbnail);

        // Rank badge for the first five entries
        switch (position){
            case 0 : ImageLoader.getInstance(activity).showImage("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.ic_rank_1, holder.numberImage); break;
            case 1 : ImageLoader.getInstance(activity).showImage("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.ic_rank_2, holder.numberImage); break;
            case 2 : ImageLoader.getInstance(activity).showImage("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.ic_rank_3, holder.numberImage); break;
            case 3 : ImageLoader.getInstance(activity).showImage("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.ic_rank_4, holder.numberImage); break;
            case 4 : ImageLoader.getInstance(activity).showImage("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.ic_rank_5, holder.numberImage); break;
            // No address clears a badge that a recycled row still shows.
            default : ImageLoader.getInstance(activity).showImage(null, holder.numberImage); break;
        }

        return convertView;
    }

    /**
     * Caches a row's four views; one instance lives in the tag of each inflated row.
     */
    public class ViewHolder {
        TextView title, description;
        ImageView thumbnail, numberImage;
    }

}
