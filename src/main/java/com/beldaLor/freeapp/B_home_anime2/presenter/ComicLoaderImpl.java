/*
 * Fetches listing pages with Jsoup on a background AsyncTask and passes the parsed SearchResult
 * lists to a ComicListCallback. Each public request builds a fresh params map holding an action
 * code, its input and a loading flag, then starts a LoadTask that keeps that map. The task may
 * show a progress dialog on the main thread. It then runs the matching fetch method off the main
 * thread, which stores its list back in the map under a result key. Finally it calls the matching
 * deliver method, which dismisses the dialog and hands the list on. Only one task is current,
 * because starting a new one cancels the previous one.
 */
package com.beldaLor.freeapp.B_home_anime2.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldaLor.freeapp.B_home_anime2.callback.ComicListCallback;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ComicLoaderImpl extends ComicLoader {
    /**
     * Key under which each request stores its action code. Input entries use the code joined to a
     * suffix, so actionNormal + "url" yields the key "5url" and actionSearch + "query" yields
     * "4query".
     */
    private String actionKey = "ACTION_TYPE";
    private Integer actionComics = 1;
    private Integer actionPopular = 2;
    private Integer actionCompleted = 3;
    private Integer actionSearch = 4;
    private Integer actionNormal = 5;
    /**
     * Keys for the loading flag of each action. onPreExecute shows a dialog only when the flag
     * stored under the action's own key equals "1".
     */
    private String comicsLoadingKey = "ACTION_TYPE_GET_HOT_COMIC_SHOW_LOADING";
    private String popularLoadingKey = "ACTION_TYPE_GET_POPULAR_COMIC_SHOW_LOADING";
    private String completedLoadingKey = "ACTION_TYPE_COMPLETED_COMIC_SHOW_LOADING";
    private String searchLoadingKey = "ACTION_TYPE_GET_COMIC_SEARCH_SHOW_LOADING";
    private String normalLoadingKey = "ACTION_TYPE_GET_GET_NOMAL_SHOW_LOADING";
    public ProgressDialog progressDialog;
    // Holds the requested action, its inputs and the fetched results
    public Map<String, Object> params;


    /**
     * Receives every delivered list. It is called only through the deliver methods from
     * onPostExecute, so always on the main thread.
     */
    private ComicListCallback view;
    /**
     * Used to build progress dialogs and to read the loading message resource.
     */
    private Context context;
    // The latest request. A new one cancels it, so a superseded result is never delivered.
    private LoadTask task;

    public ComicLoaderImpl(Context context, ComicListCallback view){
        this.context = context;
        this.view = view;
    }

    @Override
    public void search(String query, String showLoading) {
        // Each call replaces params. The task takes the map when it is made, so all inputs must be
        // in the map before that.
        params = new HashMap<>();
        params.put(actionKey, actionSearch);
        params.put(actionSearch + "query", query);
        // The flag is stored, but onPreExecute has no search branch, so a search never shows a
        // dialog whatever the flag says.
        params.put(searchLoadingKey, showLoading);
        execute(new LoadTask());
    }
    @Override
    public void loadNormal(String url, String showLoading) {
        params = new HashMap<>();
        params.put(actionKey, actionNormal);
        params.put(actionNormal + "url", url);
        // fetchNormal reads the URL back from "5url". The flag must be non-null, because
        // onPreExecute calls equals on it.
        params.put(normalLoadingKey, showLoading);
        execute(new LoadTask());
    }
    @Override
    public void loadPopular(String url, String showLoading) {
        params = new HashMap<>();
        params.put(actionKey, actionPopular);
        // fetchPopular reads this back from "2url", and the result is later handed to
        // onRefreshComics.
        params.put(actionPopular + "url", url);
        params.put(popularLoadingKey, showLoading);
        execute(new LoadTask());
    }


    /**
     * Cancels the running task without interrupting it, so its fetch may still finish in the
     * background. AsyncTask then calls onCancelled instead of onPostExecute, and that list is
     * dropped. THREAD_POOL_EXECUTOR lets the new task start at once instead of waiting behind the
     * old one on the default serial executor.
     */
    private void execute(LoadTask newTask) {
        if (task != null) {
            task.cancel(false);
        }
        task = newTask;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One request's lifecycle: onPreExecute and onPostExecute or onCancelled run on the main
     * thread, and doInBackground runs on a pool thread. All of them read the same captured map;
     * the background step writes the result entry that the post step reads.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        // This request's own map and dialog, so that a later call changes neither.
        private final Map<String, Object> params = ComicLoaderImpl.this.params;
        /**
         * Stays null unless onPreExecute showed a dialog through one of the show methods.
         */
        private ProgressDialog progressDialog;

        /**
         * Runs instead of onPostExecute for a superseded task, so this is the only place its
         * dialog gets closed; no list reaches the view.
         */
        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The stored Integer unboxes to int, so each comparison below against an Integer code
            // also unboxes and compares values, not references.
            int action = (int) params.get(actionKey);
            if (action == actionComics){
                String loadingFlag = (String) params.get(comicsLoadingKey);
                // Compared as the string "1"; any other value, such as "0", skips the dialog.
                if (loadingFlag.equals("1")){
                    showLoading(context.getResources().getString(R.string.load_data));
                }
            }else if (action == actionPopular){
                String loadingFlag = (String) params.get(popularLoadingKey);
                if (loadingFlag.equals("1")){
                    showLoadingPopular(context.getResources().getString(R.string.load_data));
                }
            }else if (action == actionCompleted){
                String loadingFlag = (String) params.get(completedLoadingKey);
                if (loadingFlag.equals("1")){
                    showLoadingComics(context.getResources().getString(R.string.load_data));
                }
            }else if (action == actionNormal){
                String loadingFlag = (String) params.get(normalLoadingKey);
                if (loadingFlag.equals("1")){
                    showLoadingComics(context.getResources().getString(R.string.load_data));
                }
            }
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, so the fetch methods may block on the network. An action
            // code that matches no branch leaves the map without a result entry.
            int action = (int) params.get(actionKey);
            if (action == actionComics){
                fetchComics(params);
            }else if (action == actionPopular){
                fetchPopular(params);
            }else if (action == actionCompleted){
                fetchCompleted(params);
            }else if (action == actionSearch){
                fetchSearch(params);
            }else if(action == actionNormal){
                fetchNormal(params);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Each branch reads the key its fetch wrote. The search branch passes no dialog, since
            // none is ever created for a search.
            int action = (int) params.get(actionKey);
            if (action == actionComics){
                deliverComics(params, progressDialog);
            }else if (action == actionPopular){
                deliverPopular(params, progressDialog);
            }else if (action == actionCompleted){
                deliverCompleted(params, progressDialog);
            }else if (action == actionSearch){
                deliverSearch(params);
            }else if (action == actionNormal){
                deliverNormal(params, progressDialog);
            }

        }
        /**
         * All three show methods build the same dialog and keep it on the task, so onCancelled or
         * the deliver method can dismiss it. A tap outside the dialog does not close it.
         */
        private void showLoading(String messageText) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(messageText);
            progressDialog.show();
        }
        private void showLoadingPopular(String messageText) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(messageText);
            progressDialog.show();
        }
        private void showLoadingComics(String messageText) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(messageText);
            progressDialog.show();
        }

    }
    /**
     * The page layout decides the parser. If the CURRENT_SOURCE constant equals GOGO_ANIMES_VALUE,
     * the last_episodes list is read; otherwise the wpb_wrapper list is read.
     */
    private void fetchNormal(Map<String, Object> params){
        String url = (String) params.get(actionNormal + "url");
        ArrayList<SearchResult> comicNomal = new ArrayList<>();
        try {
            // A blocking HTTP GET. The page URL becomes the document's base, which lets abs:href
            // and abs:src resolve relative links.
            Document document = Jsoup.connect(url).get();
            if (Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)){
                parseLastEpisodes(document,comicNomal);
            }else {
                parseWrapperItems(document,comicNomal);
            }
            params.put("comicNomal", comicNomal);
        } catch (Exception e) {
            // The success path and the failure path both store the list, so deliverNormal always
            // finds the key. After a failure part way through parsing, the list holds the items
            // added before the error; otherwise it is empty.
            params.put("comicNomal", comicNomal);
        }
    }

    /**
     * Same flow as fetchNormal, but it reads "2url" and stores the list under "comicPopular",
     * including the items parsed so far when an error cuts it short.
     */
    private void fetchPopular(Map<String, Object> params){
        String url = (String) params.get(actionPopular + "url");
        ArrayList<SearchResult> comicPopular = new ArrayList<>();
        try {
            Document document = Jsoup.connect(url).get();
            if (Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)){
                parseLastEpisodes(document,comicPopular);
            }else {
                parseWrapperItems(document,comicPopular);
            }
            params.put("comicPopular", comicPopular);
        } catch (Exception e) {
            params.put("comicPopular", comicPopular);
        }
    }

    /**
     * Reads a fixed page rather than any URL from params, and stores its list under "comics" for
     * deliverComics. Each content-genres-item element becomes at most one item.
     */
    private void fetchComics(Map<String, Object> params){
        String url = "https://manganelo.com/advanced_search?s=all&g_e=_3_&sts=completed&orby=topview&page=1";

        List<SearchResult> comics = new ArrayList<>();
        try {
            org.jsoup.nodes.Document doc = Jsoup.connect(url).get();
            Element body = doc.body();
            ArrayList<Element> divs = body.getElementsByClass("content-genres-item");
            System.out.println("Size comic hot = " + divs.size());
            for (Element element : divs){
                SearchResult item = new SearchResult();
                try {
                    // All five lookups share one try, so if the view, time or author element is
                    // missing, the type falls back to "" even when a description exists.
                    Elements divInfo = element.getElementsByTag("p");
                    Element eInfo = divInfo.first();
                    System.out.println("Time update Chap = " + eInfo.toString());
                    String genres = eInfo.getElementsByClass("genres-item-view_4").first().text();
                    String update = eInfo.getElementsByClass("genres-item-time").first().text();
                    String author = eInfo.getElementsByClass("genres-item-author").first().text();
                    String star = element.getElementsByClass("genres-item-description").first().text();

                    item.type = star;
                }catch (Exception e){
                    item.type = "";
                }

                String link = "";
                String title = "";
                try {
                    // The first anchor gives the link, resolved against the page URL, and its
                    // title attribute with the "Truyện tranh " prefix removed. Without an anchor,
                    // both stay empty.
                    Element eLinks = element.select("a[href]").get(0);
                    link = eLinks.attr("abs:href");
                    title = eLinks.attr("title").replace("Truyện tranh ", "");
                    System.out.println("Content Link = " + link + "   -Text=" + title);
                }catch (Exception e){}
                try {
                    String titleTmp = title.toUpperCase();
                    // Adult titles are skipped
                    if ("".contains("ADULT") || (!titleTmp.contains("ADULT"))){
                        try {
                            // The first element with a src attribute supplies the thumbnail. The
                            // src is taken as written, not resolved, so a relative path stays
                            // relative.
                            String imgSrc = element.select("[src]").first().attr("src");
                            System.out.println("Image thumbnail = " + imgSrc);
                            item.imageUrl = imgSrc;
                        }catch (Exception e){
                            item.imageUrl = "";
                        }
                        item.url = link;
                        item.title = title;
                        try {
                            Element eLinks2 = element.select("a[href]").get(2);
                            String linkChap = eLinks2.attr("abs:href");
                            String titleChap = eLinks2.attr("title");
                            System.out.println("Content Chap = " + linkChap + "   -Text=" + titleChap);
                        }catch (Exception e){}



                        System.out.println("----------------------");
                        comics.add(item);
                    }
                }catch (Exception e){}
            }
            System.out.println("jdoe request running"
                    + comics.size());
            params.put("comics", comics);
        } catch (Exception e) {
            // The list so far is still stored on failure, so deliverComics always finds the
            // "comics" key.
            params.put("comics", comics);
        }
    }

    /**
     * Same parsing as fetchComics, but on the page stored under "3url", reading the
     * genres-item-view_2 element instead of view_4. Results go under "comicCompleted".
     */
    private void fetchCompleted(Map<String, Object> params){
        String urlCompleted = (String) params.get(actionCompleted + "url");
        List<SearchResult> comics = new ArrayList<>();
        try {
            org.jsoup.nodes.Document doc = Jsoup.connect(urlCompleted).get();
            Element body = doc.body();
            ArrayList<Element> divs = body.getElementsByClass("content-genres-item");
            System.out.println("Size comic hot = " + divs.size());
            for (Element element : divs){
                SearchResult item = new SearchResult();
                try {
                    Elements divInfo = element.getElementsByTag("p");
                    Element eInfo = divInfo.first();
                    System.out.println("Time update Chap = " + eInfo.toString());
                    String genres = eInfo.getElementsByClass("genres-item-view_2").first().text();
                    String update = eInfo.getElementsByClass("genres-item-time").first().text();
                    String author = eInfo.getElementsByClass("genres-item-author").first().text();
                    String star = element.getElementsByClass("genres-item-description").first().text();

                    item.type = star;
                }catch (Exception e){
                    item.type = "";
                }

                String link = "";
                String title = "";
                try {
                    Element eLinks = element.select("a[href]").get(0);
                    link = eLinks.attr("abs:href");
                    title = eLinks.attr("title").replace("Truyện tranh ", "");
                    System.out.println("Content Link = " + link + "   -Text=" + title);
                }catch (Exception e){}


                try {
                    String titleTmp = title.toUpperCase();
                    // Adult titles are skipped
                    if ("".contains("ADULT") || (!titleTmp.contains("ADULT"))){
                        try {
                            String imgSrc = element.select("[src]").first().attr("src");
                            System.out.println("Image thumbnail = " + imgSrc);
                            item.imageUrl = imgSrc;
                        }catch (Exception e){
                            item.imageUrl = "";
                        }
                        item.url = link;
                        item.title = title;
                        try {
                            Element eLinks2 = element.select("a[href]").get(2);
                            String linkChap = eLinks2.attr("abs:href");
                            String titleChap = eLinks2.attr("title");
                            System.out.println("Content Chap = " + linkChap + "   -Text=" + titleChap);
                        }catch (Exception e){}



                        System.out.println("----------------------");
                        comics.add(item);
                    }
                }catch (Exception e){

                }

            }
            params.put("comicCompleted", comics);
        } catch (Exception e) {
            params.put("comicCompleted", comics);
        }
    }

    /**
     * The query is URL-encoded into the keyword parameter. The host and parser both follow the same
     * constant check as fetchNormal.
     */
    private void fetchSearch(Map<String, Object> params){
        // With the query "one piece", URLEncoder gives "one+piece", so spaces and non-ASCII
        // characters fit in the keyword parameter. A null query throws inside the try, and an
        // empty list is stored.
        String query = (String) params.get(actionSearch + "query");
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        try {
            org.jsoup.nodes.Document doc;
            if (Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)){
                 doc = Jsoup.connect("https://www26.gogoanimes.tv//search.html?keyword=" + URLEncoder.encode(query, "UTF-8")).get();
                parseLastEpisodes(doc,results);
            }else {
                doc = Jsoup.connect("https://gogo-stream.com/search.html?keyword=" + URLEncoder.encode(query, "UTF-8")).get();
                parseWrapperItems(doc,results);
            }

            params.put("comicSearch", results);
        } catch (Exception e) {
            params.put("comicSearch", results);
        }
    }
    /**
     * Runs after the task finishes, on the main thread. The dialog is the task's own, null when
     * its loading flag was not "1".
     */
    private void deliverNormal(Map<String, Object> params, ProgressDialog progressDialog){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        List<SearchResult> results = (List<SearchResult>) params.get("comicNomal");
        // Passed on even when empty, so the view receives an empty list after a failed load.
        view.onNormalComics(results);
    }
    private void deliverPopular(Map<String, Object> params, ProgressDialog progressDialog){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        List<SearchResult> results = (List<SearchResult>) params.get("comicPopular");
        // Popular results go to onRefreshComics, not to a callback of their own.
        view.onRefreshComics(results);
    }
    private  void deliverComics(Map<String, Object> params, ProgressDialog progressDialog){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        List<SearchResult> results = (List<SearchResult>) params.get("comics");
        // The fixed-page list from fetchComics is handed to onMoreComics.
        view.onMoreComics(results);
    }
    private  void deliverCompleted(Map<String, Object> params, ProgressDialog progressDialog){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        List<SearchResult> results = (List<SearchResult>) params.get("comicCompleted");
        view.onCompletedComics(results);
    }
    /**
     * Takes no dialog, because onPreExecute never shows one for a search.
     */
    private  void deliverSearch(Map<String, Object> params){
        List<SearchResult> results = (List<SearchResult>) params.get("comicSearch");
        view.onSearchResults(results);
    }

    /**
     * Reads the li entries under the first element with class last_episodes and adds one result
     * per entry, even when its fields are missing. If the page lacks that element, first() returns
     * null, the next call throws, and the calling fetch's catch stores the list as it stands.
     */
    private void parseLastEpisodes(Document doc,List<SearchResult> results){
        Element body = doc.body();
        Element topItem = body.getElementsByClass("last_episodes").first();
        ArrayList<Element> items = topItem.getElementsByTag("li");

        for (Element item : items){
            SearchResult result = new SearchResult();
            String link = "";
            try {
                Element eLinks = item.select("a[href]").get(0);
                link = eLinks.attr("abs:href");
                // A resolved link that does not contain "gogoanimes" gets
                // Constants.SOURCE_SITE_URL put in front. An li with no anchor throws before this
                // step and keeps the link as "".
                if (!link.contains("gogoanimes")){
                    link = Constants.SOURCE_SITE_URL + link;
                }
            }catch (Exception e){}
            String title = "";
            try {
                Element eDivTitle = item.select("a[href]").get(0);
                title = eDivTitle.attr("title");
            }catch (Exception e){}
            String imageThumb = "";
            try {
                // The thumbnail src is taken as written, not resolved against the page.
                Element eImageThumb = item.select("[src]").first();
                imageThumb = eImageThumb.attr("src");
                System.out.println("Image thumbnail = " + imageThumb);
                result.imageUrl = imageThumb;
            }catch (Exception e){
                result.imageUrl = "";
            }

            result.url = link;
            result.title = title;
            results.add(result);
        }
    }
    /**
     * Same shape as parseLastEpisodes, but under the first wpb_wrapper element, and links are used
     * as resolved, with no prefix.
     */
    private void parseWrapperItems(Document doc,List<SearchResult> results){
        Element body = doc.body();
        Element topItem = body.getElementsByClass("wpb_wrapper").first();
        ArrayList<Element> items = topItem.getElementsByTag("li");

        for (Element item : items){
            SearchResult result = new SearchResult();
            String link = "";
            try {
                Element eLinks = item.select("a[href]").get(0);
                link = eLinks.attr("abs:href");
            }catch (Exception e){}
            try {
                result.url = link;
            }catch (Exception e){
                result.url = "";
            }
            try {
                // The image and the title both come from the first img inside the picture element:
                // its resolved src and its alt text. If any lookup fails, both fields are set to
                // "" together.
                Element eDivPicture = item.getElementsByClass("picture").first();


                Element eImageThumb = eDivPicture.select("img[src]").get(0);
                result.imageUrl = eImageThumb.attr("abs:src");

                Element eDivUpdate = eDivPicture.select("img[src]").get(0);
                String title = eDivUpdate.attr("alt");
                result.title = title;
            }catch (Exception e){
                result.imageUrl = "";
                result.title = "";
            }
            results.add(result);
        }
    }
}
