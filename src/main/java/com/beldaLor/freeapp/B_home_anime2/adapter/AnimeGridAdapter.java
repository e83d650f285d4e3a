/*
 * Grid adapter for search results in which a null entry stands for a loading row at the end.
 * showLoading appends that null, removeLoading takes off the last entry, and addItems appends a
 * page. Each real entry is bound to a thumbnail and a title, and tapping it opens the detail
 * screen for that entry. The list passed in is assigned directly, not copied, so the caller's list
 * and this adapter change together.
 */
package com.beldaLor.freeapp.B_home_anime2.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.A_detail_Anime2.DetailOfAnime2Activity;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.ImageLoader;
import com.beldaLor.freeapp.model.SearchResult;

import java.util.List;

public class AnimeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<SearchResult> items;
    FragmentActivity activity;
    int TYPE_ITEM = 0;
    int TYPE_LOADING = 1;

    public AnimeGridAdapter(List<SearchResult> items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    public void addItems(List<SearchResult> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Assumes the last entry is the loading placeholder. Example: with 31 entries and the
     * placeholder last, index 30 is removed, size becomes 30, and notifyItemRemoved(30) reports
     * that same index.
     */
    public void removeLoading() {
        this.items.remove(this.items.size() - 1);
        notifyItemRemoved(this.items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row added by showLoading.
        if (items.get(position) == null) {
            return TYPE_LOADING;
        } else
            return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types return null; only the two types above are ever produced by
        // getItemViewType.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_grid_3_col, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_loading, parent, false);
            return new LoadingViewHolder(loadingView);
        } else {
            return null;
        }
    }

    public void showLoading() {
        // Posting defers the insert to a later pass of the current thread's looper, so it runs
        // after the scroll callback that triggered it, since RecyclerView rejects adapter changes
        // made inside such a callback.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // There is no need to use notifyDataSetChanged()
                items.add(null);
                notifyItemInserted(items.size() - 1);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding, so only real entries are filled in.
        if (getItemViewType(position) == TYPE_ITEM) {
            final SearchResult item = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // With the flag set, every cell shows the bundled cover drawable, addressed through an
            // android.resource URI, instead of the entry's remote image.
            if (AppUtils.getInstance().getBoolean(activity, "KEY_CHECK_FIREBASE", false)) {
                final Uri imagePath = Uri.parse("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.img_cover_review);
                ImageLoader.getInstance(activity).showImage(imagePath.toString(), itemViewHolder.thumbnail);
            } else {
                ImageLoader.getInstance(activity).showImage(item.imageUrl, itemViewHolder.thumbnail);
            }
            itemViewHolder.title.setText(item.title);
            // item is captured at bind time; the click sends that whole SearchResult, serialized
            // into the bundle, to the detail screen.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailOfAnime2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.MANGA_ITEM_KEY, item);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;


        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgThumb);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
