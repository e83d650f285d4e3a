/*
 * Handles the remove button on one downloaded-comic row. A tap opens a confirmation dialog headed
 * by the delete string plus the comic title. Confirming deletes the comic from the stored download
 * map by its key, removes it from the adapter's list and refreshes the list.
 */
package com.beldaLor.freeapp.E_download_anime2.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.beldaLor.freeapp.E_download_anime2.model.DownloadComic;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;

class ComicDeleteListener implements View.OnClickListener {
    final DownloadComicAdapter adapter;
    final DownloadComic comic;
    final int position;

    ComicDeleteListener(DownloadComicAdapter adapter, DownloadComic comic, int position) {
        this.adapter = adapter;
        this.comic = comic;
        this.position = position;
    }

    class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        final ComicDeleteListener listener;

        ConfirmDeleteListener(ComicDeleteListener comicDeleteListener) {
            this.listener = comicDeleteListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            this.listener.adapter.removeComic(this.listener.comic.key);
            // The position was captured when the row was bound. The refresh below rebinds every
            // row with new listeners, so later rows pick up their shifted positions.
            this.listener.adapter.comics.remove(this.listener.position);
            this.listener.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.getInstance().showDialogWithListener(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.delete) + this.comic.title, this.adapter.activity.getResources().getString(R.string.are_you_want_to_delete), new ConfirmDeleteListener(this));
    }
}
