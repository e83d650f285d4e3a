/*
 * Loads the episode list of a show page in the background and hands it to an EpisodeListListener.
 * load puts the URL and an action marker into a fresh results map, then runs ChapterTask on the
 * thread pool. onPreExecute opens a progress dialog on the main thread. doInBackground fetches and
 * parses the page into the map, and onPostExecute dismisses the dialog and delivers the list.
 * results and progressDialog are shared by all stages and are replaced on each load, so a second
 * load on the same instance overwrites the state of the first.
 */
package com.beldaLor.freeapp.A_detail_Anime2.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.A_detail_Anime2.listener.EpisodeListListener;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.Episode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterListLoader implements ChapterLoader {
    /**
     * Each task stage runs only if results maps this key to actionValue, which load always puts
     * before starting the task.
     */
    private String actionKey = "ACTION_TYPE";
    private Integer actionValue = 1;
    private EpisodeListListener callback;
    private Context context;
    public Map<String, Object> results;
    public ProgressDialog progressDialog;

    public ChapterListLoader(Context context, EpisodeListListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Exceptions from the fetch or from either parser leave an empty list in results, so the
     * callback gets a list rather than null. The "gogoanimes" URL text selects the parser.
     */
    private void loadChapters(String url){
        List<Episode> chapters = new ArrayList<Episode>();
        Document doc;

        try {
            doc = Jsoup.connect(url).get();

            if(url.contains("gogoanimes")){
                parseGogoChapters(doc, chapters);
            } else {
                parseDefaultChapters(doc, chapters);
            }

            results.put("comicNomalDetailChaps", chapters);
        } catch (Exception ex) {
            results.put("comicNomalDetailChaps", new ArrayList<>());
        }
    }

    @Override
    public void load(String url) {
        results = new HashMap<>();
        // Integer-plus-String concatenation makes this key "1url", which doInBackground reads
        // back.
        results.put(actionValue + "url", url);
        results.put(actionKey,actionValue);
        new ChapterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onChaptersLoaded(){
        progressDialog.dismiss();
        // progressDialog was set by showProgress in onPreExecute of the same task.
        callback.onEpisodesLoaded((List<Episode>) results.get("comicNomalDetailChaps"));
    }

    /**
     * The first anchor's ep_start and the last anchor's ep_end span the full range. For example,
     * 0, 100 and movie id 123 give ...load-list-episode?ep_start=0&ep_end=100&id=123. A missing
     * element here throws to loadChapters, which stores an empty list.
     */
    private void parseGogoChapters(Document doc, List<Episode> chapters) {

        Elements anchors = doc.body().getElementById("episode_page").getElementsByTag("a");

        // The episode list is fetched from a separate endpoint using the page's range and movie id
        String epStart = anchors.first().attr("ep_start");
        String epEnd = anchors.last().attr("ep_end");
        String movieId = doc.body().getElementById("movie_id").val();
        String episodeLoadUrl = "https://www26.gogoanimes.tv/load-list-episode"
                + "?ep_start=" + epStart
                + "&ep_end=" + epEnd
                + "&id=" + movieId;

        try {
            Document episodeDoc = Jsoup.connect(episodeLoadUrl).get();

            Elements comicAnchors = episodeDoc.body().getElementById("episode_related").getElementsByTag("a");
            for (Element anchor : comicAnchors) {
                Elements as = anchor.select("a[href]");
                Element refElement = as.first();
                String comicLink = refElement.attr("abs:href");
                // Links that do not contain the host text get Constants.SOURCE_SITE_URL prefixed.
                if (!comicLink.contains("gogoanimes")){
                    comicLink = Constants.SOURCE_SITE_URL + comicLink;
                }

                String chapterTitle = refElement.text();
                Episode chapter = new Episode();
                chapter.name = chapterTitle;
                chapter.url = comicLink;
                chapters.add(chapter);
            }
        } catch (Exception e){
            // If the second fetch or the loop fails, the episodes added so far are kept; this is
            // the same list that loadChapters stores afterwards.
            results.put("comicNomalDetailChaps", chapters);
        }


    }

    /**
     * The first element with this class value holds the listing. Each video-block inside it gives
     * one Episode: its first link's absolute href and the text of its first "name" element.
     * Missing elements throw to loadChapters, which stores an empty list.
     */
    private void parseDefaultChapters(Document doc, List<Episode> chapters) {

        String src_id = "listing items lists";
        Element contents = doc.body().getElementsByClass(src_id).first();
        Elements anchors = contents.getElementsByClass("video-block");


        for (Element element : anchors) {
            Elements as = element.select("a[href]");

            Element refElement = as.first();
            String comicLink = refElement.attr("abs:href");
            String chapterTitle = element.getElementsByClass("name").first().text();
            Episode chapter = new Episode();
            chapter.name = chapterTitle;
            chapter.url = comicLink;
            chapters.add(chapter);
        }

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on the pool; all
     * three read the outer results map.
     */
    private class ChapterTask extends AsyncTask<Void, Void, Void> {
        public ChapterTask() {

        }

        @Override
        protected void onPostExecute(Void loadedData) {
            super.onPostExecute(loadedData);

            if (results.get(actionKey).equals(actionValue)) {
                onChaptersLoaded();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (results.get(actionKey).equals(actionValue)) {
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (results.get(actionKey).equals(actionValue)) {
                loadChapters((String) results.get(actionValue + "url"));
            }

            return null;
        }

        /**
         * Touching outside the dialog does not close it; it stays until onChaptersLoaded dismisses
         * it.
         */
        private void showProgress(String message){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
}
