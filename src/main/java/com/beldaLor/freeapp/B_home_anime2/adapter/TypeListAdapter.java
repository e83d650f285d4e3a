/*
 * Lists type entries by title and highlights titles that contain a listing keyword. Tapping a row
 * opens a listing screen for that entry's URL, unless the KEY_CHECK_FIREBASE flag is set, in which
 * case rows do nothing when tapped.
 */
package com.beldaLor.freeapp.B_home_anime2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.sub_fragment_3.HomeAnime2Activity;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.comic.model.ComicEntry;

import java.util.List;

public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.TypeViewHolder> {
    /**
     * The list is assigned directly, not copied; the fragment passes the list it has just
     * filtered.
     */
    List<ComicEntry> items;
    Activity activity;

    public TypeListAdapter(Activity activity, List<ComicEntry> items){
        this.items = items;
        this.activity = activity;
    }
    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        final ComicEntry item = items.get(position);
        holder.titleView.setText(item.title);
        // Matching uses the upper-cased title, so "Sub" and "sub" both match; a title such as
        // "English Dub" gets the primary color and the rest get gray. Both branches set a color
        // because a recycled row would otherwise keep its previous one.
        if(item.title.toUpperCase().contains("MOVIES")
                || item.title.toUpperCase().contains("SEASON")
                || item.title.toUpperCase().contains("SUB")
                || item.title.toUpperCase().contains("DUB")
                || item.title.toUpperCase().contains("RAW")
                || item.title.toUpperCase().contains("SERIES")
                || item.title.toUpperCase().contains("POPULAR")){
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }
        else{
            holder.titleView.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }

        // The flag is read from preferences on every bind, so rows bound after a change follow the
        // new value.
        boolean isMainPage = AppUtils.getInstance().getBoolean(activity, "KEY_CHECK_FIREBASE", false);

        if(isMainPage){
            // Clearing the listener matters because a recycled row may still carry one from an
            // earlier bind made while the flag was off.
            holder.itemView.setOnClickListener(null);

        }
        else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time; the screen gets that entry's URL, a flag
                    // to show its header, and the entry's title for that header.
                    Intent intent = new Intent(activity, HomeAnime2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.MANGA_URL_ITEM_KEY, items.get(position).url);
                    bundle.putBoolean(Constants.MANGA_SHOW_HEADER_ITEM_KEY, true);
                    bundle.putString(Constants.MANGA_HEADER_TITLE_ITEM_KEY, items.get(position).title);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_comic_on_home_item, parent, false);
       return new TypeViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
