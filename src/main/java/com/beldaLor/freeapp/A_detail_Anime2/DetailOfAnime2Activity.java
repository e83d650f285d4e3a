/*
 * Shows the detail screen for one comic. It takes the SearchResult passed in the intent, asks a
 * DetailLoader to load details by its url, and in the onDetailLoaded callback sets up the bookmark
 * button and hands the loaded AnimeDetails to a DetailFragment. initView relies on readCount from
 * beforeInit, and initData relies on the views found in initView, so these hooks must run in that
 * order. Bookmarks are one JSON map from comic url to BookmarkComic, stored under the config key
 * COMIC_MARK and read or rewritten whole. A broadcast receiver shows snackbars when downloads
 * finish, and a per-visit counter decides when an interstitial ad is shown, with Unity Ads as the
 * fallback.
 */
package com.beldaLor.freeapp.A_detail_Anime2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaLor.freeapp.A_detail_Anime2.chapter.DetailFragment;
import com.beldaLor.freeapp.A_detail_Anime2.listener.DetailListener;
import com.beldaLor.freeapp.A_detail_Anime2.loader.ComicDetailLoader;
import com.beldaLor.freeapp.A_detail_Anime2.loader.DetailLoader;
import com.beldaLor.freeapp.D_bookmark_anime2.model.BookmarkComic;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AdUtils;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.FirstLoginDialog;
import com.beldaLor.freeapp.base.LicensedActivity;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.beldaLor.freeapp.model.SearchResult;
import com.beldaLor.freeapp.common_anime2.threadpool_anime2.ThreadPoolMangaReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Handles clicks on the back and bookmark buttons, receives the loader's result through
 * DetailListener, and is registered with Unity Ads, although its Unity callbacks do nothing.
 */
public class DetailOfAnime2Activity extends LicensedActivity implements View.OnClickListener, DetailListener, IUnityAdsListener {

    /**
     * comicId is the SearchResult url and is the key passed to the loader; comicTitle replaces
     * whatever title the loader returns.
     */
    private String comicId, comicTitle;
    private String comicType, comicImageUrl;
    private SearchResult comicInfo;

    DetailLoader presenter;
    ThreadPoolMangaReceiver downloadReceiver;
    /**
     * Counts how many times a detail screen has been opened. It is stored as a string under
     * KEY_READ_COMIC and goes up by one in each beforeInit.
     */
    int readCount;
    ImageView backButton;
    TextView bookmarkButton;
    /**
     * Stays null until onDetailLoaded runs; saveBookmark and isBookmarked read comic.url and
     * comic.title from it.
     */
    public AnimeDetails comic;
    TextView titleView;
    /**
     * Set in initView. The download receiver reads resources through it, so it must be set before
     * a broadcast arrives.
     */
    Activity activity;
    @Override
    public void beforeInit() {
        super.beforeInit();

        // The intent must carry a SearchResult under MANGA_ITEM_KEY, or this throws. The fields
        // are copied as named: url is the load id, title is the display title, type goes to
        // comicType and imageUrl goes to comicImageUrl.
        comicInfo= (SearchResult) getIntent().getExtras().getSerializable(Constants.MANGA_ITEM_KEY);
        comicId= comicInfo.url;
        comicTitle= comicInfo.title;
        comicType= comicInfo.type;
        comicImageUrl= comicInfo.imageUrl;
        presenter = new ComicDetailLoader(this,this);
        // The stored text is parsed as an int, so a non-numeric value throws. For example, a
        // stored "7" becomes 8 and is saved back as "8".
        readCount = Integer.parseInt(AppUtils.getInstance().getString(this, "KEY_READ_COMIC", "0"));
        readCount += 1;
        AppUtils.getInstance().saveString(this, "KEY_READ_COMIC", "" + readCount);

        // Added here and removed in onDestroy; onResume also calls UnityAds.setListener with this
        // activity.
        registerUnityAdsListener();

        //download
        IntentFilter intentFilter = new IntentFilter(
                "sendBroadcastComplete");

        // Expects extras with an isTotal flag and anchors its snackbars on backButton, so it
        // depends on the views from initView.
        downloadReceiver = new ThreadPoolMangaReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extra = intent.getExtras();
                final boolean isTotal = extra.getBoolean("isTotal");
                if(isTotal){
                    // When every chapter has finished, the message stays on screen until the user
                    // taps OK, which dismisses it.
                    final Snackbar snackbar  = Snackbar.make(backButton, activity.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    View snackbarView = snackbar.getView();
                    TextView txtMessage =  snackbarView.findViewById(R.id.snackbar_text);
                    txtMessage.setTextColor(Color.GREEN);
                    snackbar.show();
                }else{
                    // For a single chapter, the name is appended to the message; if ChapName is
                    // missing, string concatenation adds the text "null".
                    String ChapName = extra.getString("ChapName");
                    Snackbar snackbar =  Snackbar.make(backButton, activity.getResources().getString(R.string.download_finish_chapter) + ChapName, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    TextView txtMessage =  snackbarView.findViewById(R.id.snackbar_text);
                    txtMessage.setTextColor(Color.GREEN);
                    snackbar.show();
                }


            }

        };
        // Stays registered until onDestroy unregisters it.
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        // The title is parsed as HTML, so entities such as &amp; are shown as the characters they
        // stand for.
        if (comicTitle != null && comicTitle.length() > 0){
            titleView.setText(Html.fromHtml(comicTitle));
        }


    }

    @Override
    public void initView(View v) {
        backButton = v.findViewById(R.id.btnBack);
        bookmarkButton = v.findViewById(R.id.btnBookMark);
        titleView = v.findViewById(R.id.tvTitleComic);

        // The default interval is 5. With readCount 15 the ad shows because 15 > 10 and 15 % 5 ==
        // 0; with readCount 10 it does not, because the count must be above 10. A stored interval
        // of 0 throws an ArithmeticException from the modulo.
        Integer adsDisplayCount = Integer.parseInt(AppUtils.getInstance().getString(this, "KEY_LIMIT_DISPLAY_ADS_DETAIL_SCREEN", "5"));
        if (readCount > 10 && readCount % adsDisplayCount == 0){
            showInterstitialAd();
        }

        activity=this;

        boolean KEY_FIRST_LOGIN = AppUtils.getInstance().getBoolean(this,"KEY_FIRST_LOGIN",true);
        boolean KEY_CHECK_FIREBASE = AppUtils.getInstance().getBoolean(this,"KEY_CHECK_FIREBASE",false);

        // The verify dialog is shown only when KEY_FIRST_LOGIN is true, KEY_CHECK_FIREBASE is
        // false and Constants.FALSE_STRING equals "true".
        if(KEY_FIRST_LOGIN && !KEY_CHECK_FIREBASE && Constants.FALSE_STRING.equals("true") ){

            final FirstLoginDialog dialogLogin = new FirstLoginDialog(this,this);
            dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLogin.setContentView(R.layout.verify_dialog);
            dialogLogin.setCanceledOnTouchOutside(false);
            dialogLogin.setCancelable(false);
            // The listener returns true for every key, so the dialog consumes all key events; Back
            // finishes the whole activity rather than just closing the dialog.
            dialogLogin.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return true;
                }
            });

            // The dialog window's attributes are copied and widened to the full screen width, then
            // applied after show().
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialogLogin.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogLogin.show();
            dialogLogin.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }
            case R.id.btnBookMark: {
                // Until the details have loaded there is no comic to bookmark.
                if (comic == null) {
                    break;
                }
                // The button's label holds the bookmark state. If it reads "follow", the comic is
                // not bookmarked, and a tap flips the label and background and then adds or
                // removes the entry.
                if (bookmarkButton.getText().toString().equals(getResources().getString(R.string.follow))) {
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
                    bookmarkButton.setText(getResources().getString(R.string.unfollow));
                    saveBookmark(true);
                    Toast.makeText(DetailOfAnime2Activity.this,getResources().getString(R.string.followed), Toast.LENGTH_SHORT).show();
                } else {
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
                    bookmarkButton.setText(getResources().getString(R.string.follow));
                    saveBookmark(false);
                    Toast.makeText(DetailOfAnime2Activity.this,getResources().getString(R.string.unfollow), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registerReceiver from beforeInit, and the Unity listener added there.
        unregisterReceiver(downloadReceiver);
        UnityAds.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UnityAds.setListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_manga_activity;
    }

    @Override
    public void afterInit() {
        super.afterInit();
        // The result comes back asynchronously through onDetailLoaded.
        presenter.load(comicId);
    }


    @Override
    public void onDetailLoaded(AnimeDetails comic) {

        // The loaded title is always replaced by the intent title, so the empty-title check below
        // really tests the title passed in the intent. imageUrl falls back to the intent value
        // only when the loaded one is null or empty.
        this.comic = comic;
        comic.title = this.comicTitle;
        comic.summary = this.comicType;
        if (comic.imageUrl == null || comic.imageUrl.length() == 0) {
            comic.imageUrl = this.comicImageUrl;
        }
        if (comic.title == null || comic.title.length() == 0) {
            AppUtils.getInstance().showMessageDialog(this, getResources().getString(R.string.error),"This comic error");
            return;
        }

        //check bookmark
        if (isBookmarked()) {
            bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
            bookmarkButton.setText(getResources().getString(R.string.unfollow));
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
            bookmarkButton.setText(getResources().getString(R.string.follow));
        }

        // The fragment gets the comic through its field before it is put into frameLayout.
        DetailFragment fragment = new DetailFragment();
        fragment.comic = comic;
        AppUtils.getInstance().replaceFragment(getSupportFragmentManager(),fragment, R.id.frameLayout);
    }

    /**
     * Reads the whole COMIC_MARK map, adds or removes this comic keyed by its url, and writes the
     * whole map back. Because the map is keyed by url, saving the same comic again replaces its
     * entry instead of adding a second one.
     */
    public void saveBookmark(boolean islike) {
        TypeToken<LinkedHashTreeMap<String, BookmarkComic>> token;
        LinkedHashTreeMap<String, BookmarkComic> data;
        String keyBook = "COMIC_MARK";
        String book = AppUtils.getInstance().getConfigValue(keyBook, "");
        Log.e("SAVE_CONTINUE_COMIC_B", book);
        token = new TypeToken<LinkedHashTreeMap<String, BookmarkComic>>() {};
        data = new Gson().fromJson(book, token.getType());
        // Used when nothing is stored yet or the stored text parses to null.
        if (data == null) {
            data = new LinkedHashTreeMap<>();
        }
        BookmarkComic bookmark = new BookmarkComic();
        // title and name are both taken from the comic title after removeQuotes.
        bookmark.title = AppUtils.getInstance().removeQuotes(this.comic.title);
        bookmark.name = AppUtils.getInstance().removeQuotes(this.comic.title);
        bookmark.url = this.comic.url;
        bookmark.imageUrl = this.comic.imageUrl;

        if (islike) {
            data.put(bookmark.url, bookmark);
        } else {
            data.remove(bookmark.url);
        }
        // HTML escaping is turned off, so characters such as < and & are written literally in the
        // JSON.
        book = new GsonBuilder().disableHtmlEscaping().create().toJson(data, token.getType());
        Log.e("SAVE_CONTINUE_COMIC_A", book);
        AppUtils.getInstance().setConfigValue(keyBook, book);
    }

    /**
     * Parses the same COMIC_MARK map as saveBookmark and reports whether there is an entry for
     * comic.url.
     */
    public boolean isBookmarked() {
        TypeToken<LinkedHashTreeMap<String, BookmarkComic>> token;
        LinkedHashTreeMap<String, BookmarkComic> data;
        String book = AppUtils.getInstance().getConfigValue("COMIC_MARK", "");
        Log.e("SAVE_CONTINUE_COMIC_B", book);
        token = new TypeToken<LinkedHashTreeMap<String, BookmarkComic>>() {};
        data = new Gson().fromJson(book, token.getType());
        if (data == null) {
            data = new LinkedHashTreeMap<>();
        }
        BookmarkComic bookmark = data.get(this.comic.url);
        if (bookmark == null) {
            return false;
        }
        return true;
    }


    /**
     * Shows the Unity interstitial only if its placement is ready; otherwise it does nothing.
     */
    public void showUnityAd(){
        if (UnityAds.isReady(getString(R.string.unity_inter))) {
            UnityAds.show(this,getString(R.string.unity_inter));
        }
    }

    /**
     * When ads are enabled, it loads an AdMob interstitial, shows it once it has loaded, and falls
     * back to Unity if loading fails. When ads are disabled, it goes straight to Unity.
     */
    private void showInterstitialAd(){
        if (AdUtils.isAdEnabled(this)) {
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {


                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    showUnityAd();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
            });
            loadInterstitial(interstitialAd);
        } else {
            showUnityAd();
        }
    }

    /**
     * A null interstitial is ignored; otherwise a default AdRequest starts the load that triggers
     * the listener.
     */
    private void loadInterstitial(InterstitialAd interstitialAd){
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void registerUnityAdsListener(){
        UnityAds.addListener(this);
    }

    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
