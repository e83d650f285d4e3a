package com.beldaLor.freeapp.comic.list;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.comic.model.ComicEntry;
import com.beldaLor.freeapp.comic.view.ComicListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Shows a progress dialog, loads the current source's home page in the background, then passes the
 * parsed menu entries to the view.
 */
public class ComicListPresenterImpl implements ComicListPresenter {
    private ComicListView view;
    private Context context;
    public ProgressDialog progressDialog;

    public Map<String, Object> params;

    private String actionKey ="ACTION_TYPE";
    private Integer actionValue =1;
    // The latest load. A new start cancels it, so a superseded list is never shown.
    private ComicListTask task;

    public ComicListPresenterImpl(Context context, ComicListView view) {
        super();
        this.context = context;
        this.view = view;
    }

    /**
     * Runs on a pool thread. Any failure, including a missing element in the parsers, stores an
     * empty list, so deliverData always gets a list.
     */
    private void loadData(Map<String, Object> params) {
        String url = "";
        // Any value other than GOGO_ANIMES_VALUE selects the second site.
        String source = Constants.CURRENT_SOURCE;

        if(source.equals(Constants.GOGO_ANIMES_VALUE)){
            url = "https://www26.gogoanimes.tv";
        } else {
            url = "https://gogo-stream.com/";
        }

        List<ComicEntry> toppage = new ArrayList<>();
        try {
            Document doc =  Jsoup.connect(url).get();
            if(source.equals(Constants.GOGO_ANIMES_VALUE)){
                parsePageGogoanimes(doc, toppage);
            } else {
                parsePage(doc, toppage);
            }
            params.put("comicType", toppage);
        } catch (Exception e) {
            params.put("comicType", new ArrayList<>());
        }
    }

    /**
     * The entries come in a fixed order: first the series link, then the movies link, then each
     * genre link. A missing "seri", "movies" or genre block throws out of here and empties the
     * whole list. A bad single genre link is skipped alone.
     */
    private void parsePageGogoanimes(Document doc, List<ComicEntry> topPage) {
        Element series = doc.body().getElementsByClass("seri").first();
        Element a = series.getElementsByTag("a").first();
        String name = a.text();
        String href = a.attr("href");
        ComicEntry ce = new ComicEntry();
        ce.title = name;
        ce.url = href;
        topPage.add(ce);
        Element movies = doc.body().getElementsByClass("movies").first();
        a = movies.getElementsByTag("a").first();
        name = a.text();
        href = a.attr("href");
        ce = new ComicEntry();
        ce.title = name;
        ce.url = href;
        topPage.add(ce);

        Element genre = doc.body().getElementsByClass("menu_series genre right").first();
        List<Element> genres = genre.select("a[href]");
        for (Element genreElement : genres) {
            try {
                // "abs:href" resolves against the page URL. Only a link that did not resolve to an
                // absolute address gets SOURCE_SITE_URL put in front.
                href = genreElement.attr("abs:href");
                if(!href.startsWith("http")){
                    href = Constants.SOURCE_SITE_URL+href;
                }
                name = genreElement.text();
                // Links without text fall back to their title attribute.
                if(name.length()==0) name = genreElement.attr("title");
                System.out.println("Href type = "+href+"- Name type = "+name);
                ce = new ComicEntry();
                ce.title = name;
                ce.url = href;
                topPage.add(ce);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Needs the task's progressDialog, which only showProgress in onPreExecute creates.
     */
    private void deliverData(Map<String, Object> params, ProgressDialog progressDialog) {
        progressDialog.dismiss();
        view.showComics((List<ComicEntry>) params.get("comicType"));
    }

    /**
     * goi ham de thuc hien hanh dong load data
     */
    @Override
    public void start() {

        // Each task keeps the map it was made with, so calling start() again leaves a pending
        // task's map alone.
        params = new HashMap<String, Object>();

        params.put(actionKey,actionValue);

        // load data từ server
        if (task != null) {
            task.cancel(false);
        }
        task = new ComicListTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class ComicListTask extends AsyncTask<Void, Void, Void> {
        // This load's own map and dialog, so that a later start changes neither.
        private final Map<String, Object> params = ComicListPresenterImpl.this.params;
        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Chay tren background thread: load data tu Internet
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // kiem tra xem params co 'ACTION_TYPE' == 1 hay ko?
            // NO: ko lam gi ca
            // YES: bat dau thuc hien hanh dong load Internet
            if ( params.get(actionKey).equals(actionValue) ){
                loadData(params);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // kiem tra xem params co 'ACTION_TYPE' == 1 hay ko? NO: ko lam gi ca YES: hiện dialog loading
            if ( params.get(actionKey).equals(actionValue) ){
                // hiện dialog loading
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // kiem tra xem params co 'ACTION_TYPE' == 1 hay ko? NO: ko lam gi ca YES: sau khi load internet xong
            if ( params.get(actionKey).equals(actionValue) ){
                // an dialog loading va update UI voi data moi load dc ve
                deliverData(params, progressDialog);
            }

        }
        /**
         * Touching outside does not close the dialog. Only deliverData, or onCancelled for a
         * superseded load, dismisses it.
         */
        private void showProgress(String message) {
            // show dialog loading
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Reads links from "#menu-header-menu" and upper-cases their names. A missing menu throws to
     * loadData, which stores an empty list.
     */
    private void parsePage(Document document, List<ComicEntry> topPage) {
            Element navbar = document.body().getElementById("menu-header-menu");
            List<Element> aList = navbar.select("a[href]");
            for (Element ele : aList) {
                try {
                    String href = ele.attr("abs:href");
                    String name = ele.text();
                    if (name != null && name.length() > 0)
                        name = name.toUpperCase();
                    ComicEntry ce = new ComicEntry();
                    ce.title = name;
                    if(!href.contains("https")){
                        ce.url = href.replace("http", "https");
                    } else {
                        ce.url = href;
                    }
                    topPage.add(ce);
                } catch (Exception ex) {
                }

            }
    }

}
