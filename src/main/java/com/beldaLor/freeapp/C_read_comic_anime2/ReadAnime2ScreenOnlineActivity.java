/*
 * Shows one comic chapter and moves between the comic's episodes, with a rewarded-ad gate in front
 * of chapter opens. onCreate reads the episode and the comic from the intent, sets up ads and a
 * download receiver, and loads the chapter through the presenter, which calls back showChapter
 * with the page URLs. showChapter fills a vertical list and a pager, or renders the pages in a
 * WebView once that mode is on. A persisted click counter, shared by saveClicks, openChapter and
 * the ad callbacks, decides when the gate appears; the last chapter read for each comic is also
 * saved.
 */
package com.beldaLor.freeapp.C_read_comic_anime2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.beldaLor.freeapp.C_read_comic_anime2.adapter.ComicListAdapter;
import com.beldaLor.freeapp.C_read_comic_anime2.adapter.ComicPagerAdapter;
import com.beldaLor.freeapp.C_read_comic_anime2.dialog.SeekBarDialog;
import com.beldaLor.freeapp.C_read_comic_anime2.presenter.ChapterPresenter;
import com.beldaLor.freeapp.C_read_comic_anime2.presenter.ChapterPresenterImpl;
import com.beldaLor.freeapp.C_read_comic_anime2.presenter.MenuShowListener;
import com.beldaLor.freeapp.C_read_comic_anime2.view.ComicContentView;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AdUtils;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.beldaLor.freeapp.model.Episode;
import com.beldaLor.freeapp.common_anime2.threadpool_anime2.ThreadPoolMangaReceiver;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the presenter's view through showChapter, as the click handler for every header button,
 * and as the listener for Unity rewarded-video and banner events.
 */
public class ReadAnime2ScreenOnlineActivity extends AppCompatActivity implements ComicContentView, View.OnClickListener,
        IUnityAdsListener, BannerView.IListener{
    ComicPagerAdapter adapterPager;
    ComicListAdapter adapter;
    /**
     * Page URLs of the latest non-empty chapter, which loadHtml reads when rendering in the
     * WebView. An empty or null result from the presenter leaves the previous chapter's list in
     * place.
     */
    private List<String> list_link_photo;
    ListView pageList;
    ViewPager viewPager;
    ChapterPresenter comicContentPresenter;
    TextView tvChapTitle;
    AnimeDetails animeDetails;
    ImageView imgBack, imgNext, imgPrevious, imgViewStyle;
    Episode chapterModel;
    RewardedAd rewardedAd;
    RelativeLayout rlHeader;
    AdView adView;
    ThreadPoolMangaReceiver myReceiver;
    RelativeLayout unityAdsBanner;
    /**
     * Runs the delayed menu toggles posted by dispatchTouchEvent.
     */
    Handler handler = new Handler();
    ImageView imgPlay;
    SeekBarDialog seekBarDialog;
    /**
     * Says what a finished Unity reward video unlocks: 1 loads the chapter from onCreate through
     * saveClicks, and 2 opens the chapter stored in chap.
     */
    int pendingAction = 0;
    int lastTouchAction;
    /**
     * Target chapter URL of the latest navigation, kept so onUnityAdsFinish can open it after a
     * video. It is empty when there is no neighbour in that direction.
     */
    private String chap = "";

    /**
     * Hides the navigation button that has no neighbouring episode, matching chapterModel by URL.
     * With five episodes, a current episode at index 0 hides imgNext, one at index 4 hides
     * imgPrevious, and one at index 2 leaves both visible. If no URL matches, both buttons end up
     * visible, and an empty list changes nothing.
     */
    private void setupButtonUI(){
        int size            = animeDetails.episodes.size();
        int checkSize       = 0;
        for (Episode o : animeDetails.episodes){
            // At index 0 there is no i - 1 neighbour for imgNext. At the last index there is no i
            // + 1 neighbour for imgPrevious. Either match ends the loop, so later episodes don't
            // show the button again.
            if (o.url.equals(chapterModel.url) && checkSize == 0){
                imgNext.setVisibility(View.GONE);
                imgPrevious.setVisibility(View.VISIBLE);
                break;
            }else if (o.url.equals(chapterModel.url) && checkSize == (size - 1)){
                imgPrevious.setVisibility(View.GONE);
                imgNext.setVisibility(View.VISIBLE);
                break;
            }else {
                imgPrevious.setVisibility(View.VISIBLE);
                imgNext.setVisibility(View.VISIBLE);
            }
            checkSize++;
        }
    }

    private void hide_seekbardialog(){
        seekBarDialog.dismiss();
    }

    /**
     * The same object as this, set in onCreate, and used where an Activity or a Context is needed
     * inside anonymous classes.
     */
    Activity hostActivity;
    /**
     * Count of chapter opens, saved as a string under KEY_NO_CLICK and restored in onCreate. Its
     * remainder modulo the ad limit decides when the watch-ad dialog appears.
     */
    int clickCount;
    ImageView imgMusic;
    MediaPlayer mediaPlayer;

    /**
     * Counts one open and loads the chapter held in chapterModel at page "1". It serves the
     * chapter passed to onCreate, either directly or after a reward; later navigation goes through
     * openChapter instead.
     */
    private void saveClicks(){
        clickCount++;
        AppUtils.getInstance().saveString(hostActivity, "KEY_NO_CLICK", clickCount + "");
        comicContentPresenter.loadChapter(chapterModel.url,"1");
    }

    private void initUnityAds(){
        UnityAds.addListener(this);
        UnityAds.initialize(this, Constants.UNITY_GAME_ID, Constants.DEBUG_ENABLED);
    }

    WebView webView;
    public ProgressDialog progressDialog;

    /**
     * Starts loading the rewarded ad built in onCreate. isLoaded() stays false until the load
     * finishes, and the gate checks read that value.
     */
    private void loadRewardedAd() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                System.err.println("adlog==="+adError.toString());
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Stops any current track, then starts one of the four raw tracks at random: nextInt(4)
     * returning 2 plays music_3.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        int resId = new Random().nextInt(4);
        mediaPlayer = MediaPlayer.create(this, new int[]{R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4}[resId]);
        mediaPlayer.start();
    }

    /**
     * Renders every remote page URL as an img element in one HTML document. The android.resource
     * entry is the end-of-chapter image that showChapter appends, and it is skipped. htmlEncode
     * escapes quotes, so a URL cannot close the src attribute early.
     */
    private void loadHtml(){
        webView.loadUrl("about:blank");
        String url = "";
        for (String s : list_link_photo
        ){
            if (!s.contains("android.resource")){
                url += "<img src='" + TextUtils.htmlEncode(s) + "'>";
            }
        }
        webView.loadData(fitWidthHtml(url), "text/html; charset=utf-8", "UTF-8");
        // Drop images that fail to load
        webView.loadUrl("javascript:(function() { \n" +
                "var imgs = document.getElementsByTagName('img')\n" +
                "    for(var i=0,j=imgs.length;i<j;i++){\n" +
                "        imgs[i].onerror = function(e){\n" +
                "        this.parentNode.removeChild(this);\n" +
                "    }\n" +
                "}})()");
    }

    /**
     * Switches the reader to WebView mode: it sets up zoomable, uncached rendering, routes remote
     * loads through OkHttp, shows a loading dialog, and hides the list, the pager, the style
     * toggle and the auto-scroll button. Once the WebView is visible, showChapter keeps using it
     * for later chapters.
     */
    private void setupWebView(){
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Nullable
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Fetch images with the Referer header the source site expects
                if (request.getUrl().toString().startsWith("http")) {
                    Response response = null;
                    OkHttpClient client = new OkHttpClient();
                    Request headerRequest;
                    // The Referer is SOURCE_SITE_URL when the comic URL contains one particular
                    // host string, and STREAM_SITE_URL otherwise.
                    if(animeDetails.url.contains("manganelo.com")){
                        headerRequest = new Request.Builder().url(request.getUrl().toString()).addHeader("Referer", Constants.SOURCE_SITE_URL).build();
                    }else {
                        headerRequest = new Request.Builder().url(request.getUrl().toString()).addHeader("Referer", Constants.STREAM_SITE_URL).build();
                    }
                    try {
                        // WebView calls shouldInterceptRequest off the UI thread, so this blocking
                        // execute() does not stall the screen. An IOException leaves response
                        // null.
                        response = client.newCall(headerRequest).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Without a response, the WebView loads the URL itself, without the added
                    // Referer.
                    if (response == null) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    return new WebResourceResponse(null, response.header("content-encoding", "utf-8"), response.body().byteStream());
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Every progress report above 80 posts another dismissal 6000 ms later, so the
                // dialog stays at least six seconds after the page is nearly loaded. A repeated
                // dismissal of a dialog that is already closed has no effect.
                if (newProgress > 80){

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    },6000);

                }
            }
        });

        // Each call makes a new dialog and points the field at it, so the delayed dismissals close
        // the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.load_data));
        progressDialog.show();

        pageList.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        imgViewStyle.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
    }

    /**
     * A down event toggles the header and vertical menu 110 ms later, if the finger has been
     * lifted by then. The event still goes to super, so the list and pager keep scrolling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event object is recycled after dispatch, so its action is kept here.
        lastTouchAction = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A finger still down or moving at 110 ms counts as a scroll or a long press,
                    // so the menus stay as they are.
                    if (lastTouchAction == MotionEvent.ACTION_UP) {
                        if (rlHeader.getVisibility() == View.VISIBLE) {
                            rlHeader.setVisibility(View.INVISIBLE);
                            rlVerticalMenu.setVisibility(View.INVISIBLE);
                        } else {
                            rlHeader.setVisibility(View.VISIBLE);
                            rlVerticalMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 110);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            // imgNext passes true, which moves to the episode at index i − 1 in the list;
            // imgPrevious moves to i + 1.
            case R.id.imgNext:
                navigateChapter( true);
                break;
            case R.id.imgPrevious:
                navigateChapter(false);
                break;
            case R.id.imgMusic:
                // Constants.MUSIC_COMIC_URL holds the URL of the comic whose music is on. A match
                // means music is on, so this turns it off and clears the value. openChapter reads
                // it to keep music playing on the next chapter.
                String url = animeDetails.url;
                if (!Constants.MUSIC_COMIC_URL.equals(url)){
                    Toast.makeText(getApplicationContext(), "Increase volume please!", Toast.LENGTH_LONG).show();
                    Constants.MUSIC_COMIC_URL = url;
                    imgMusic.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    playMusic();
                }else {
                    // The music may have been started by an earlier reader of this comic.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    imgMusic.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    Constants.MUSIC_COMIC_URL = "";
                }
                break;
            // Rebuilds the WebView reader from the current page list, which also shows a new
            // loading dialog.
            case R.id.imgReload:
                setupWebView();
                loadHtml();
                break;
            // KEY_COMIC_VIEW_STYLE set to true means pager mode. Each tap flips the mode and saves
            // it, and onCreate restores it. The auto-scroll button shows only in list mode.
            case R.id.imgViewStyle:
                if (AppUtils.getInstance().getBoolean(ReadAnime2ScreenOnlineActivity.this,"KEY_COMIC_VIEW_STYLE", false)){
                    imgViewStyle.setImageResource(0);
                    imgViewStyle.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                    viewPager.setVisibility(View.GONE);
                    pageList.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.VISIBLE);
                    AppUtils.getInstance().saveBoolean(ReadAnime2ScreenOnlineActivity.this,"KEY_COMIC_VIEW_STYLE", false);
                }else {
                    imgViewStyle.setImageResource(0);
                    imgViewStyle.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
                    viewPager.setVisibility(View.VISIBLE);
                    pageList.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.GONE);
                    AppUtils.getInstance().saveBoolean(ReadAnime2ScreenOnlineActivity.this,"KEY_COMIC_VIEW_STYLE", true);
                }
                break;
            case R.id.imgPlay:
                // Keeps the screen on while auto-scroll runs; the flag is not cleared anywhere in
                // this class.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                seekBarDialog = new SeekBarDialog(this, 8, new SeekBarDialog.SeekListener() {
                    @Override
                    public void onSpeedSelected(int progress) {
                        Constants.AUTO_SCROLL_SPEED = progress;
                        Toast.makeText(getApplicationContext(), "Touch screen to pause", Toast.LENGTH_LONG).show();
                        int size= adapter.imageUrls.size();
                        hide_seekbardialog();
                        // The scroll distance is the page count times a height parsed from
                        // adapter.imageHeights. The duration is progress × 3000 × page count in
                        // ms: speed 2 with 10 pages scrolls for 60000 ms, and speed 0 gives a
                        // duration of 0.
                        int height = 0;
                        for (int value = 0; value < size; value++){
                            height += Integer.parseInt(adapter.imageHeights.get(0));
                        }
                        final int finalHeight = height;
                        // Auto-scroll the list at the chosen speed
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                pageList.smoothScrollBy(finalHeight, progress * (3000 * size));
                            }
                        });
                    }
                });
                seekBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seekBarDialog.setContentView(R.layout.seekbar_size_dialog);
                // Widens the dialog to the screen width. The attributes are copied from the
                // dialog's own window, so only the width and height change.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(seekBarDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                seekBarDialog.show();
                seekBarDialog.getWindow().setAttributes(layoutParams);
                break;
        }
    }
    RelativeLayout rlContainer;
    LinearLayout rlVerticalMenu;
    ImageView imgReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.content_comic_image_activity);

        // The counter is stored as a string, so it is parsed here; "0" is used when nothing has
        // been saved yet.
        String str = AppUtils.getInstance().getString(ReadAnime2ScreenOnlineActivity.this, "KEY_NO_CLICK", "0");
        clickCount = Integer.parseInt(str);
        viewPager = findViewById(R.id.viewPager);
        pageList = findViewById(R.id.recycler_view);
        tvChapTitle = findViewById(R.id.tvChapTitle);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgNext = findViewById(R.id.imgNext);
        imgNext.setOnClickListener(this);
        imgPrevious = findViewById(R.id.imgPrevious);
        imgPrevious.setOnClickListener(this);
        imgViewStyle = findViewById(R.id.imgViewStyle);
        imgViewStyle.setOnClickListener(this);
        rlContainer             = findViewById(R.id.rlContainer);
        rlHeader                 = findViewById(R.id.rlHeader);
        rlVerticalMenu          = findViewById(R.id.rlVerticalMenu);
        unityAdsBanner          = findViewById(R.id.unityAdsBanner);
        adView                  = findViewById(R.id.av_banner_2);


        imgPlay         = findViewById(R.id.imgPlay);
        imgPlay.setOnClickListener(this);

        imgMusic        = findViewById(R.id.imgMusic);
        imgMusic.setOnClickListener(this);

        imgReload       = findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);

        webView = findViewById(R.id.webViewRead);

        // The rewarded ad starts loading now, so it may be ready by the time the gate dialog
        // offers it.
        rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));
        loadRewardedAd();

        initUnityAds();

        if (!AppUtils.getInstance().getBoolean(ReadAnime2ScreenOnlineActivity.this, "KEY_CHECK_FIREBASE", false)) {
            AdUtils.loadBannerIfEnabled(adView);
        }
        // The presenter reports each loaded chapter back through showChapter on this activity.
        comicContentPresenter = new ChapterPresenterImpl(this,this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        chapterModel        = (Episode)bundle.getSerializable("ChapContent");
        animeDetails     = (AnimeDetails)bundle.getSerializable("comicNomalDetail");
        // For the newest chapter, both navigation buttons stay hidden and no progress is saved;
        // setupButtonUI is also skipped further down.
        if(bundle.getBoolean("ChapNewest")){
            imgPrevious.setVisibility(View.GONE);
            imgNext.setVisibility(View.GONE);
        }
        else {
            saveReadingProgress(animeDetails.url,chapterModel.url);
        }

        // The ad limit is read from settings as a string and defaults to 10; the gate hits every
        // limitView-th open.
        int limitView = Integer.parseInt(AppUtils.getInstance().getString(hostActivity, "KEY_LIMIT_DISPLAY_ADS", "10"));

        // Skip the ad gate when no rewarded ad is available
        if ((clickCount % limitView) == 0 && !rewardedAd.isLoaded() && !UnityAds.isReady(getResources().getString(R.string.unity_reward))){
            // Lowering the count moves it off a multiple of limitView. With a limit of 10 and a
            // count of 30, the count becomes 29, the gate check below fails, and saveClicks then
            // counts and saves 30 again.
            clickCount -= 1;
        }

        // The gate appears only past 20 opens. Cancel closes the reader without loading anything.
        if ((clickCount % limitView) == 0 && clickCount > 20) {
                AppUtils.getInstance().showTwoButtonDialog(hostActivity,
                        "Watch a video",
                        "Watch a video to unlock " + limitView + " chaps . Sorry for the inconvenience!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // AdMob is tried first. Without a loaded ad, the Unity video is
                                // tried instead, and onUnityAdsFinish loads the chapter through
                                // pendingAction 1. showUnityReward does nothing when no Unity
                                // video is ready.
                                if (rewardedAd.isLoaded()) {
                                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                                        @Override
                                        public void onRewardedAdOpened() {

                                        }

                                        @Override
                                        public void onRewardedAdClosed() {
                                            // Closing only swaps in a new ad; the chapter loads
                                            // through onUserEarnedReward or
                                            // onRewardedAdFailedToShow.
                                            rewardedAd = createRewardedAd();
                                        }

                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                                            saveClicks();
                                        }

                                        @Override
                                        public void onRewardedAdFailedToShow(AdError adError) {
                                            rewardedAd = createRewardedAd();
                                            saveClicks();
                                        }
                                    };
                                    rewardedAd.show(hostActivity, adCallback);
                                } else {
                                    pendingAction = 1;
                                    showUnityReward();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                hostActivity.finish();
                            }
                        }
                        , "Watch", "Cancle");
        } else {
            saveClicks();
        }

        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        // Shows download results as snackbars. isTotal means every chapter has finished and gets
        // an indefinite snackbar with an OK button; otherwise a short notice names the chapter
        // from ChapName. The receiver is unregistered in onDestroy.
        myReceiver = new ThreadPoolMangaReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if(bundle.getBoolean("isTotal")){
                    final Snackbar snackbar = Snackbar.make(rlContainer,
                            hostActivity.getResources().getString(R.string.finish_all_chapter),
                            Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }else {
                    final Snackbar snackbar = Snackbar.make(rlContainer,
                            hostActivity.getResources().getString(R.string.download_finish_chapter) + bundle.getString("ChapName"),
                            Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                }
            }
        };
        registerReceiver(myReceiver, intentFilter);


        if(!bundle.getBoolean("ChapNewest")){
            setupButtonUI();
        }

        // Restores the saved view mode with the same visibility rules as the toggle in onClick.
        if (AppUtils.getInstance().getBoolean(ReadAnime2ScreenOnlineActivity.this,"KEY_COMIC_VIEW_STYLE", false)){
            imgViewStyle.setImageResource(0);
            imgViewStyle.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
            viewPager.setVisibility(View.VISIBLE);
            pageList.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
        }else {
            imgViewStyle.setImageResource(0);
            imgViewStyle.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
            viewPager.setVisibility(View.GONE);
            pageList.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.VISIBLE);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.TOUCH_SCREEN_TO_SHOW_HIDE_MENU), Toast.LENGTH_LONG).show();

        // When the AdMob banner fails, a 320×50 Unity banner is created, loaded and centred in
        // unityAdsBanner, with this activity as its listener.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Create a BannerView.
                BannerView bannerView = new BannerView(hostActivity, getString(R.string.unity_banner), new UnityBannerSize(320, 50));
                bannerView.setListener(ReadAnime2ScreenOnlineActivity.this);
                bannerView.load();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                unityAdsBanner.addView(bannerView, lp);
            }
        });
    }

    /**
     * Reverses the registrations made in onCreate, the Unity listener and the broadcast receiver.
     * It also stops the music and destroys the AdMob banner.
     */
    @Override
    protected void onDestroy() {
        System.err.println("readerlog===destroy");
        UnityAds.removeListener(this);
        unregisterReceiver(myReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        super.onDestroy();
        if(adView != null){
            adView.destroy();
        }
    }
    /**
     * Pauses the banner and stops any music when the reader leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    /**
     * Resumes the banner. Music is stopped here too, so playback restarts only through openChapter
     * or the music button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        System.err.println("readerlog===ready");
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        System.err.println("readerlog===start");
    }

    /**
     * A completed video and an error both apply the pending action, so a failed video still
     * unlocks the chapter. A skip opens nothing and only lowers clickCount without saving it. With
     * a limit of 10, a count of 30 drops to 29, so the next navigation passes the gate and
     * openChapter saves 30 again.
     */
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (finishState.equals(UnityAds.FinishState.COMPLETED)){
            if (pendingAction == 1){
                saveClicks();
            }else if (pendingAction == 2){
                if (chap != null && chap.length() > 0) {
                    openChapter(chap);
                }
            }
        }else if (finishState.equals(UnityAds.FinishState.SKIPPED)){
            clickCount -= 1;
        }else if (finishState.equals(UnityAds.FinishState.ERROR)){
            if (pendingAction == 1){
                saveClicks();
            }else if (pendingAction == 2){
                if (chap != null && chap.length() > 0) {
                    openChapter(chap);
                }
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }

    /**
     * Builds a new rewarded ad for the same unit ID and starts loading it, ignoring the load
     * result. Callers store it in rewardedAd after an ad closes or fails to show, so the next gate
     * has a fresh ad.
     */
    public RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Finds the current episode by URL and steps to index i − 1, writing that URL into
     * chapterModel so setupButtonUI and saveClicks see the new chapter. At index 3 it returns
     * episode 2's URL. It returns "" when the URL is not found or the episode is first.
     */
    public String moveToPreviousChapter(){
        int size = animeDetails.episodes.size();
        for (int i = 0; i < size; i++) {
            if (chapterModel.url.equals(animeDetails.episodes.get(i).url)) {
                if (i - 1 >= 0) {
                    chapterModel.url = animeDetails.episodes.get(i - 1).url;
                    return animeDetails.episodes.get(i - 1).url;
                }
            }
        }
        return "";
    }

    /**
     * Mirrors moveToPreviousChapter but steps to i + 1. It returns "" at the last episode, for
     * example index 4 of 5.
     */
    public String moveToNextChapter(){
        int size = animeDetails.episodes.size();
        for (int i = 0; i < size; i++) {
            if (chapterModel.url.equals(animeDetails.episodes.get(i).url)) {
                if (i + 1 < size) {
                    chapterModel.url = animeDetails.episodes.get(i + 1).url;
                    return animeDetails.episodes.get(i + 1).url;
                }
            }
        }
        return "";
    }


    /**
     * Picks the neighbour, keeps it in chap for the Unity path, and opens it unless the ad gate
     * applies. chapterModel has already moved even if the user then cancels the dialog.
     */
    private void navigateChapter(final boolean previous){
        String chap;
        if (previous == true){
            chap = moveToPreviousChapter();
        }else {
            chap = moveToNextChapter();
        }
        this.chap = chap;
        int limitView = Integer.parseInt(AppUtils.getInstance().getString(ReadAnime2ScreenOnlineActivity.this.hostActivity, "KEY_LIMIT_DISPLAY_ADS", "10"));

        // Skip the ad gate when no rewarded ad is available
        if ((clickCount % limitView) == 0 && !rewardedAd.isLoaded() && !UnityAds.isReady(getString(R.string.unity_reward))){
            clickCount -= 1;
        }

        // The same gate as in onCreate, except that Watch goes through WatchAdDialogListener,
        // which opens the chapter via AdRewardCallback or pendingAction 2.
        if ((clickCount % limitView) == 0 && clickCount > 20) {
            AppUtils.getInstance().showTwoButtonDialog(hostActivity,
                    "Watch a video",
                    "Watch a video to unlock " + limitView + " chaps . Sorry for the inconvenience!",
                    new WatchAdDialogListener(this, chap),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            hostActivity.finish();
                        }
                    }
                    , "Watch", "Cancle");
        } else {
            openChapter(chap);
        }
    }

    /**
     * Counts and saves every open, including an empty chap from a move past either end. Only a
     * non-empty URL is saved as progress and loaded at page "1". Music restarts with a new random
     * track when it is on for this comic, and the buttons are refreshed from chapterModel.
     */
    final void openChapter(String chap){
        clickCount++;
        AppUtils.getInstance().saveString(ReadAnime2ScreenOnlineActivity.this, "KEY_NO_CLICK", clickCount + "");
        if (chap.length() > 0) {
            saveReadingProgress(animeDetails.url,chap);
            comicContentPresenter.loadChapter(chap,"1");
        }
        if(Constants.MUSIC_COMIC_URL.equals(animeDetails.url)){
            playMusic();
        }
        setupButtonUI();
    }

    /**
     * Shows a chapter from the presenter, either in the list and pager or, once WebView mode is
     * on, as HTML.
     */
    @Override
    public void showChapter(String chapterTitle, List<String> contentURLs) {
        // Keep at most ten pages, skipping the first
        if (AppUtils.getInstance().getBoolean(ReadAnime2ScreenOnlineActivity.this, "KEY_CHECK_FIREBASE", false)){
            List<String> imageLinks = new ArrayList<>();
            if (contentURLs != null
                    && contentURLs.size() > 1) {
                // With 25 URLs, this keeps indices 1 to 10, and a list of one URL or none is left
                // as it is. The list is rewritten in place, so the caller's list changes too.
                for (int i = 1; i < contentURLs.size(); i++) {
                    if (i < 11) {
                        imageLinks.add(contentURLs.get(i));
                    }
                }
                contentURLs.clear();
                contentURLs.addAll(imageLinks);
            }
        }

        if(contentURLs!=null && contentURLs.size()>0){
            list_link_photo = contentURLs;
        }
        // Html.fromHtml turns entities in the title into plain text.
        tvChapTitle.setText(hostActivity.getResources().getString(R.string.chap) + " " + Html.fromHtml(chapterTitle));

        if (webView.getVisibility()==View.GONE) {

            // The local end-of-chapter image goes last, so both adapters show it after the final
            // page. contentURLs is the same list as list_link_photo here, so loadHtml filters it
            // back out by its android.resource prefix.
            contentURLs.add(Uri.parse("android.resource://"+ Constants.PACKAGE_NAME+"/" + R.drawable.img_chapter_end).toString());

            System.out.println("total image = " + contentURLs.size());

            // Prefetch the first five images, then the rest after a pause
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < contentURLs.size(); i++) {
                        // Nothing is prefetched when the list has four or fewer entries, the end
                        // image included. With 12 entries, indices 0 to 4 load first and indices 5
                        // to 11 load after a 3000 ms pause.
                        if(i <=4  && contentURLs.size()>4)
                            prefetchImage(Uri.parse(contentURLs.get(i)),hostActivity);
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < contentURLs.size(); i++) {
                        if(i >4  && contentURLs.size()>4)
                            prefetchImage(Uri.parse(contentURLs.get(i)),hostActivity);
                    }
                }
            }).start();

            // The first chapter creates the adapters; later chapters replace their URL lists and
            // return to the top.
            if (adapter == null) {
                adapter = new ComicListAdapter(this, contentURLs);
                pageList.setAdapter(adapter);
            } else {
                adapter.imageUrls.clear();
                adapter.imageUrls.addAll(contentURLs);
                adapter.notifyDataSetChanged();
                pageList.setSelectionAfterHeaderView();
            }
            // The list adapter calls show() to switch the reader to WebView mode; it does nothing
            // when the WebView is already showing.
            adapter.menuShowListener = new MenuShowListener() {
                public void show(){
                    if (webView.getVisibility()==View.GONE) {
                        setupWebView();
                        loadHtml();
                    }
                }
            };

            if (adapterPager == null) {
                adapterPager = new ComicPagerAdapter(this, contentURLs);
                viewPager.setAdapter(adapterPager);
            } else {
                adapterPager.imageUrls.clear();
                adapterPager.imageUrls.addAll(contentURLs);
                adapterPager.notifyDataSetChanged();
                viewPager.setCurrentItem(0, true);
            }
            // Keeps one page on each side of the current one built.
            viewPager.setOffscreenPageLimit(1);

            // An empty title counts as a failed load and is reported in a dialog, while any pages
            // above are still shown.
            if (chapterTitle == null || chapterTitle.length() == 0){
                AppUtils.getInstance().showMessageDialog(this,hostActivity.getResources().getString(R.string.error), hostActivity.getResources().getString(R.string.no_internet_or_error_system));
            }
        }else {
            setupWebView();
            loadHtml();
        }
    }

    /**
     * Keeps the last chapter URL for each comic URL as a JSON map under READ_CONTINUE, starting a
     * new map when nothing is stored. A later chapter of the same comic overwrites its entry:
     * {"c1":"ch3"} plus ("c1","ch4") becomes {"c1":"ch4"}.
     */
    public void saveReadingProgress(String curComic, String curChap) {
        String json = AppUtils.getInstance().getConfigValue("READ_CONTINUE", "");
        Log.e("SAVE_CONTINUE_COMIC_B", json);

        Type dataMap = new TypeToken<LinkedHashTreeMap<String, String>>() {
        }.getType();
        LinkedHashTreeMap<String, String> comicContinue = new Gson().fromJson(json,dataMap);

        if (comicContinue == null) {
            comicContinue = new LinkedHashTreeMap<>();
        }
        comicContinue.put(curComic, curChap);
        json = new Gson().toJson(comicContinue, dataMap);
        Log.e("SAVE_CONTINUE_COMIC_A",json);
        AppUtils.getInstance().setConfigValue("READ_CONTINUE", json);
    }

    /**
     * Fetches and decodes one page through Fresco's pipeline, so a later request for the same URL
     * can come from its cache. The results are only logged; CallerThreadExecutor runs them on the
     * thread that delivers the result.
     */
    private void prefetchImage(Uri uri, Context context){
        final ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context)
                .subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        System.out.println("Download_Image--success" + bitmap.toString());
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        System.out.println("Download_Image--false");
                    }
                }, CallerThreadExecutor.getInstance());
    }


    /**
     * Shows the Unity rewarded video only when its placement is ready, and does nothing otherwise.
     * The outcome arrives in onUnityAdsFinish.
     */
    public void showUnityReward(){
        if (UnityAds.isReady(getString(R.string.unity_reward))) {
            // Showing a Video Ad with Placement ID
            UnityAds.show(this, getString(R.string.unity_reward));
        }
    }
    /**
     * Wraps the img tags in a page whose viewport matches the device width. Its CSS caps each
     * image at 100% width and lets the height follow, so pages fit the screen while pinch zoom
     * stays available.
     */
    private String fitWidthHtml(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1 , " +
                "user-scalable=yes\"><style>img{max-width: 100%; width:auto; height: auto;}</style>" +
                "</head><body>" + html + "</body></html>";
    }

    /**
     * The Unity banner needs no callbacks here, since it was added to the layout when it was
     * created.
     */
    @Override
    public void onBannerLoaded(BannerView bannerView) {

    }

    @Override
    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {

    }

    @Override
    public void onBannerLeftApplication(BannerView bannerView) {

    }

    @Override
    public void onBannerClick(BannerView bannerView) {

    }
}
