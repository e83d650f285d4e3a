/*
 * Supplies the rows of an episode list, one per Episode, showing the episode name and highlighting
 * the single row at selectedPosition. Rows are recycled through a view holder stored in each
 * view's tag.
 */
package com.beldaLor.freeapp.A_detail_Anime2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldaLor.freeapp.E_download_anime2.model.DownloadComic;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.beldaLor.freeapp.model.Episode;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {

    public Activity activity;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    private int selectedPosition = -1;
    public List<Episode> chapters;

    public AnimeDetails comic;
    TypeToken<LinkedHashTreeMap<String, DownloadComic>> downloadTypeToken;
    public ChapterAdapter(List<Episode> chapters, Activity activity) {

        this.chapters = chapters;
        this.activity = activity;
        // saved downloads are parsed here but not used further
        String keyDown = "COMIC_DOWNLOAD";
        LinkedHashTreeMap<String, DownloadComic> downloadData;
        String downloadComic = AppUtils.getInstance().getConfigValue(keyDown, "");
        downloadTypeToken = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        };
        downloadData = new Gson().fromJson(downloadComic, downloadTypeToken.getType());

    }

    /**
     * Setting the same position again returns early and skips a redraw; any other value redraws
     * the list through notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition){
        if (this.selectedPosition == selectedPosition){
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChapterViewHolder holder = null;
        final Episode chapter = this.chapters.get(position);

        // A recycled view already has its holder in its tag; a new row is inflated and given a
        // fresh holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.detail_item_chap_fragment, null);
            holder = new ChapterViewHolder();
            convertView.setTag(holder);
        }
        else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        // The name view is looked up on every call, not only when the row is first inflated.
        holder.chapterName = convertView.findViewById(R.id.tvChapName);

        // A null or empty name sets blank text, so a recycled row does not keep the previous
        // episode's name.
        if(chapter.name != null && chapter.name.length() > 0){
            holder.chapterName.setText(chapter.name);
        } else {
            holder.chapterName.setText("");
        }
        // The background is set in both branches because a recycled row could otherwise keep an
        // old highlight.
        if(position == selectedPosition){
            convertView.setBackgroundResource(R.color.colorGrayOpacity60);
        }else{
            convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

    public class ChapterViewHolder {
        TextView chapterName;
    }
}
