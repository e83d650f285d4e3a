/*
 * Backs the list of downloaded chapters for one comic: each row shows a chapter name and, when
 * tapped, opens the offline reader with that chapter. Rows are recycled through a holder kept in
 * the view's tag.
 */
package com.beldaLor.freeapp.E_download_anime2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldaLor.freeapp.C_read_comic_anime2.ReadAnime2ScreenOfflineActivity;
import com.beldaLor.freeapp.E_download_anime2.model.DownloadChapter;
import com.beldaLor.freeapp.R;

import java.util.List;

public class DownloadChapterAdapter extends BaseAdapter {
    public List<DownloadChapter> chapters;
    public Activity activity;

    public DownloadChapterAdapter(List<DownloadChapter> chapters, Activity activity) {
        this.chapters = chapters;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final DownloadChapter chapter = this.chapters.get(position);
        ChapterViewHolder chapterViewHolder;
        // A new row is inflated only when there is no view to reuse; otherwise the holder stored
        // in its tag is taken back.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.detail_item_chap_fragment, null);
            chapterViewHolder = new ChapterViewHolder();
            view.setTag(chapterViewHolder);
        } else {
            chapterViewHolder = (ChapterViewHolder) view.getTag();
        }
        // The name view is looked up on each bind, whether the row is new or reused.
        chapterViewHolder.nameView = view.findViewById(R.id.tvChapName);
        chapterViewHolder.nameView.setText(chapter.name);
        // A fresh listener is set on each bind, so a reused row opens the chapter now at this
        // position, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ReadAnime2ScreenOfflineActivity.class);
                Bundle bundle = new Bundle();
                // The whole chapter object travels in the intent as a Serializable under the key
                // "chap".
                bundle.putSerializable("chap", chapter);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return view;
    }

    public class ChapterViewHolder {
        TextView nameView;
    }
}
