/*
 * Loads the details of one show page in the background and passes them to a DetailListener. load
 * stores the URL and an action marker in a fresh results map and starts DetailTask on the thread
 * pool. DetailTask shows a progress dialog, then builds an AnimeDetails from the page using the
 * parser chosen by the URL. Finally it dismisses the dialog and delivers the object through the
 * callback. The object always carries the requested url, and other fields are filled only as far
 * as parsing succeeds.
 */
package com.beldaLor.freeapp.A_detail_Anime2.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.A_detail_Anime2.listener.DetailListener;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.AnimeDetails;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ComicDetailLoader implements DetailLoader {
    private String actionKey = "ACTION_TYPE";
    private Integer actionValue = 1;
    private DetailListener callback;
    private Context context;
    public Map<String, Object> results;
    public ProgressDialog progressDialog;

    public ComicDetailLoader(Context context, DetailListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * A malformed URL makes Jsoup.connect throw IllegalArgumentException, giving an object with
     * only url set. Any other failure stores the object as far as the parser had filled it, so the
     * callback always gets a non-null AnimeDetails.
     */
    private void loadDetail(String url){

            AnimeDetails comic = new AnimeDetails();
            comic.url = url;
            try {
                Document doc = null;
                try{
                    doc = Jsoup.connect(url).get();
                } catch (IllegalArgumentException e){
                    results.put("comicNomalDetail", comic);
                    return;
                }
                if(url.contains("gogoanimes")){
                    parseGogoDetail(doc, comic);
                } else {
                    parseDefaultDetail(doc, comic);
                }
                results.put("comicNomalDetail", comic);
            } catch (Exception e) {

                results.put("comicNomalDetail", comic);
            }
    }

    @Override
    public void load(String url) {
        results = new HashMap<>();
        results.put("url", url);
        results.put(actionKey,actionValue);
        new DetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onDetailLoaded(){
        // The dialog was created by showProgress in onPreExecute of the same task.
        progressDialog.dismiss();
        callback.onDetailLoaded((AnimeDetails) results.get("comicNomalDetail"));
    }

    //Parse source A detail
    private static void parseGogoDetail(Document doc, AnimeDetails animeDetails) {
        // If the wrapper or its first img is missing, imageUrl falls back to a bundled cover
        // drawable URI. The genre is a div wrapping the outerHtml of every "type" element, for
        // example two elements give "<div>……</div>", which DetailFragment renders as HTML. A
        // missing wrapper gives "". Neither parser here assigns title.
        Element animeInfoWrapper = doc.body().getElementsByClass("anime_info_body_bg").first();

        try {
            String srcImage = animeInfoWrapper.getElementsByTag("img").first().attr("abs:src");
            animeDetails.imageUrl = srcImage;
        } catch (Exception e){
            String defaultComicUrl = Uri.parse("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.img_cover_default).toString();
            animeDetails.imageUrl = defaultComicUrl;
        }

        try {
            String description = "<div>";
            for (Element el: animeInfoWrapper.getElementsByClass("type")){
                description += el.outerHtml();
            }
            description += "</div>";

            animeDetails.genre = description;
        } catch (Exception e){
            animeDetails.genre = "";
        }


    }

    //Parse source B detail
    private void parseDefaultDetail(Document doc, AnimeDetails animeDetails){
        // Source B sets only the genre, as the plain text of the first content-more-js element, or
        // "" when it is absent; imageUrl keeps its default.
        Element animeInfoWrapper = doc.body().getElementsByClass("content-more-js").first();
        try {
            animeDetails.genre = animeInfoWrapper.text();
        } catch (Exception e){
            animeDetails.genre = "";
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on the pool; each
     * checks the action marker in results.
     */
    private class DetailTask extends AsyncTask<Void, Void, Void> {
        public DetailTask(){

        }

        @Override
        protected void onPostExecute(Void loadedData) {
            super.onPostExecute(loadedData);

            if (results.get(actionKey).equals(actionValue)){
                onDetailLoaded();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (results.get(actionKey).equals(actionValue)){
                showProgress(context.getResources().getString(R.string.load_data));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (results.get(actionKey).equals(actionValue)){
                loadDetail((String)results.get("url"));
            }

            return null;
        }

        /**
         * Touching outside the dialog does not close it; onDetailLoaded dismisses it.
         */
        private void showProgress(String message){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
}
