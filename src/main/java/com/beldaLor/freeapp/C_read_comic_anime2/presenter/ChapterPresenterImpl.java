/*
 * loadChapter packs the url and the dialog flag into a fresh params map and starts a ChapterTask,
 * which takes that map when it is built. onPreExecute may show a dialog, doInBackground calls
 * loadPage to fill the map with the title and image list, and onPostExecute passes the map to
 * deliverChapter, which closes the dialog and calls the view. Each step first checks that the
 * action entry equals actionValue, which loadChapter always sets.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldaLor.freeapp.C_read_comic_anime2.view.ComicContentView;
import com.beldaLor.freeapp.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a chapter page on a pool thread and hands its title (the first h1, else the page
 * title) and its page image addresses (every img src, made absolute) to the view on the UI thread.
 * A failed load hands an empty title and an empty list.
 */
public class ChapterPresenterImpl implements ChapterPresenter {
    private String actionKey = "ACTION_TYPE";
    private Integer actionValue = 1;
    private String loadingKey = "ACTION_TYPE_GET_CHAPTER_SHOW_LOADING";
    private ComicContentView view;
    private Context context;
    public Map<String, Object> params;
    // The latest load. A new one cancels it, so a superseded chapter is never shown.
    private ChapterTask task;

    public ChapterPresenterImpl(Context context, ComicContentView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadChapter(String url, String showLoading) {
        params = new HashMap<>();
        params.put(actionKey, actionValue);
        // The url key is built from actionValue, so it reads "1url"; doInBackground reads it with
        // the same expression, and both must change together.
        params.put(actionValue + "url", url);
        params.put(loadingKey, showLoading);
        // cancel(false) lets a running fetch finish but keeps onPostExecute from running;
        // onCancelled, which closes that task's dialog, runs instead.
        if (task != null) {
            task.cancel(false);
        }
        task = new ChapterTask();
        // The pool executor lets a new load start while a cancelled one is still fetching, instead
        // of queuing behind it on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadPage(String url, Map<String, Object> params) {
        List<String> images = new ArrayList<>();
        String title = "";
        try {
            Document doc = Jsoup.connect(url).get();
            Element heading = doc.body().getElementsByTag("h1").first();
            title = heading != null ? heading.text() : doc.title();
            for (Element image : doc.body().select("img[src]")) {
                // abs:src resolves each src against the page url, so "/page-2-1.png" on a page
                // from a server becomes that server's full address; jsoup gives an empty string
                // when a src cannot be resolved.
                images.add(image.attr("abs:src"));
            }
        } catch (Exception e) {
            title = "";
            images.clear();
        }
        params.put("chapterTitle", title);
        params.put("chapterImages", images);
    }

    private void deliverChapter(Map<String, Object> params, ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        view.showChapter((String) params.get("chapterTitle"), (List<String>) params.get("chapterImages"));
    }

    private class ChapterTask extends AsyncTask<Void, Void, Void> {
        // This load's own map and dialog, so that a later load changes neither.
        private final Map<String, Object> params = ChapterPresenterImpl.this.params;
        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch; the dialog is kept on the task so that both
            // onCancelled and deliverChapter can close it.
            if ("1".equals(params.get(loadingKey))) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(context.getResources().getString(R.string.load_data));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (params.get(actionKey).equals(actionValue)) {
                loadPage((String) params.get(actionValue + "url"), params);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (params.get(actionKey).equals(actionValue)) {
                deliverChapter(params, progressDialog);
            }
        }
    }
}
