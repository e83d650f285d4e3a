package com.beldaLor.freeapp.L_watch_video_screen.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.beldaLor.freeapp.L_watch_video_screen.listener.VideoLinkListener;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches a watch page on a pool thread and reports the chapter name and player link to the
 * listener on the UI thread.
 */
public class VideoLinkPresenterImpl implements VideoLinkPresenter{

    private VideoLinkListener listener;

    public Map<String, Object> params;

    private String actionKey ="ACTION_TYPE";
    private Integer actionValue =1;

    // khi load data từ server
    private String loadingKey ="ACTION_TYPE_GET_HOT_COMIC_SHOW_LOADING";

        public VideoLinkPresenterImpl(Context context, VideoLinkListener listener) {
            super();
            this.listener = listener;
        }

        private String getIframeLink(Document doc){
            String iframe ="";
            Elements iframeElements = doc.getElementsByTag("iframe");
            iframe =  "https:"+ iframeElements.first().attr("src");
            return iframe;
        }
        @Override
        public void load(String url, String actionType) {
            // A new map is made on each call, and each task keeps the map it was made with, so a
            // task that is still pending keeps its own.
            params = new HashMap<>();
            params.put("url", url);

            params.put(actionKey, actionValue);

            params.put(loadingKey, actionType);

            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Any failure, whether network or a missing element, stores an empty link and "Chapter
         * error" instead of throwing. The listener is still called.
         */
        private void loadPage(String url, Map<String, Object> params) {
            try {
                Document doc =  Jsoup.connect(url).get();
                String chap;
                String iframe;

                // Pages whose URL contains "gogoanimes" keep the title in ".title_name". Other
                // pages keep it in the h1 of ".video-info-left".
                if(url.contains("gogoanimes")){
                    chap = doc.body().getElementsByClass("title_name").first().text();
                    iframe = findLink(doc);
                } else {
                    Element video = doc.body().getElementsByClass("video-info-left").first();
                    chap = video.getElementsByTag("h1").text();
                    iframe = this.getIframeLink(doc);
                }

                params.put("eUrlAnime", iframe);
                params.put("eChapName", chap);
            } catch (Exception e) {
                params.put("eUrlAnime", "");
                params.put("eChapName", "Chapter error");
            }
        }

        private String findLink(Document doc) {
            String iframe ="";
            Elements iframeElements = doc.getElementsByTag("iframe");
            iframe =  "https:"+ iframeElements.first().attr("src");
            return iframe;
        }

        @SuppressLint("StaticFieldLeak")
        private class LoadTask extends AsyncTask<Void, Void, Void> {
            // This request's own map, so that a later load changes nothing in it.
            private final Map<String, Object> params = VideoLinkPresenterImpl.this.params;

            /**
             * Chay tren background thread: load data tu Internet
             */
            @Override
            protected Void doInBackground(Void... voids) {

                // kiem tra xem params co 'ACTION_TYPE' == 1 hay ko?
                // NO: ko lam gi ca
                // YES: bat dau thuc hien hanh dong load Internet
                if ( params.get(actionKey).equals(actionValue) ){
                    // load() always stores actionValue, so this guard always passes for tasks
                    // started by load().
                    String url =  (String) params.get("url");
                    loadPage(url, params);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // kiem tra xem params co 'ACTION_TYPE' == 1 hay ko? NO: ko lam gi ca YES: sau khi load internet xong
                if ( params.get(actionKey).equals(actionValue) ){
                    // update UI voi data moi load dc ve
                    notifyListener(params);
                }

            }
        }


        /**
         * Runs on the UI thread from onPostExecute.
         */
        private void notifyListener(Map<String, Object> params) {
            listener.onLinkReady(
                    (String) params.get("eChapName"),
                    (String) params.get("eUrlAnime")
            );
        }
}
