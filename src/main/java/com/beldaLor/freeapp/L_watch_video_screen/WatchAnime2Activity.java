/*
 * Plays one episode in a video-capable WebView, after an ad gate that may require a rewarded ad
 * first. onCreate either redirects to a YouTube search for the episode and closes, or sets up the
 * views, binds the in-house ad banner and loads a Google rewarded ad. Both load outcomes call
 * showRewardGate, which shows a Watch/Cancel dialog or goes straight to recordClick. recordClick
 * counts the episode and asks the presenter for the video link, and the presenter answers through
 * onLinkReady, which loads the page.
 */
package com.beldaLor.freeapp.L_watch_video_screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beldaLor.freeapp.L_watch_video_screen.link.VideoLinkPresenter;
import com.beldaLor.freeapp.L_watch_video_screen.link.VideoLinkPresenterImpl;
import com.beldaLor.freeapp.L_watch_video_screen.listener.VideoLinkListener;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AdUtils;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.AdConfig;
import com.beldaLor.freeapp.model.Episode;
import com.beldaLor.freeapp.common_anime2.view_anime_by_webview.VideoChromeClient;
import com.beldaLor.freeapp.common_anime2.view_anime_by_webview.VideoEnabledWebView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class WatchAnime2Activity extends AppCompatActivity implements VideoLinkListener, IUnityAdsListener {

    private VideoEnabledWebView webView;
    private VideoChromeClient webChromeClient;
    View nonVideoLayout;
    ViewGroup videoLayout;
    View loadingView;
    ImageView backButton;
    TextView chapterTitle;
    Episode chapter;
    RelativeLayout adsLayout;
    ImageView adsThumb;
    TextView adsTitle;
    TextView adsDescription;
    Button downloadButton;
    VideoLinkPresenter linkPresenter;
    RewardedAd rewardedAd;
    /**
     * Count of episodes opened, saved under KEY_NO_CLICK so it carries across launches; the gate
     * fires when it is a multiple of adLimit.
     */
    int clickCount;
    /**
     * Number of episodes between gates, read from KEY_LIMIT_DISPLAY_ADS with 10 as the default; it
     * must be nonzero because it is used as a modulus.
     */
    int adLimit;
    Activity activity;

    public ProgressDialog loadingDialog;

    /**
     * Counts the episode and saves the count, then requests the link with "1" as the second
     * argument and shows the loading dialog until the page nears completion.
     */
    private void recordClick() {
        clickCount++;
        AppUtils.getInstance().saveString(this,"KEY_NO_CLICK","" + clickCount);
        linkPresenter.load(chapter.url,"1");
        loadingDialog.show();
    }

    private void initViews(){
        activity = this;
        // The episode arrives as a Serializable extra under ChapContent; its url feeds the link
        // request and its name feeds the YouTube search.
        chapter = (Episode) getIntent().getExtras().getSerializable("ChapContent");

        webView = findViewById(R.id.webView);
        nonVideoLayout = findViewById(R.id.nonVideoLayout);
        videoLayout = findViewById(R.id.videoLayout);
        // Inflated without a parent and only handed to the chrome client in loadWebPage.
        loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        chapterTitle = findViewById(R.id.tvChapTitle);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adsLayout = findViewById(R.id.ads_app);
        adsThumb = findViewById(R.id.imgAdsThumb);
        adsTitle = findViewById(R.id.tvAdsTitle);
        adsDescription = findViewById(R.id.tvAdsDesc);
        downloadButton = findViewById(R.id.btnDownloadNow);

        // Created here but loaded in onCreate, whose load callbacks start the gate.
        rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));

        // Integer.parseInt throws NumberFormatException if a stored value is not numeric.
        clickCount = Integer.parseInt(AppUtils.getInstance().getString(this,"KEY_NO_CLICK","0"));
        adLimit = Integer.parseInt(AppUtils.getInstance().getString(this,"KEY_LIMIT_DISPLAY_ADS","10"));

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getResources().getString(R.string.load_data));
        // Stays open during the ad load; showRewardGate dismisses it, recordClick reopens it, and
        // page progress above 95 closes it.
        loadingDialog.show();
    }

    private void openYoutubeSearch() {
        chapter = (Episode) getIntent().getExtras().getSerializable("ChapContent");
        // Uri.encode escapes the episode name so spaces and symbols survive in the query; for
        // example, "One Piece 1" becomes One%20Piece%201.
        String youtubeUrl = "https://www.youtube.com/results?search_query=" + Uri.encode(chapter.name);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl)));
    }

    private void showRewardGate() {
        loadingDialog.dismiss();
        // Skip the gate this time if no reward ad can be shown: a loaded Google ad counts only
        // while ads are enabled, as in the Watch button below.
        if(clickCount % adLimit == 0 && (!(rewardedAd.isLoaded() && AdUtils.isAdEnabled(activity)) && !UnityAds.isReady(getString(R.string.unity_reward)))) {
            // Lowering the count moves it off the multiple, so the next check fails and
            // recordClick raises it back; with adLimit 10, 20 drops to 19, no dialog shows and 20
            // is saved, so the gate is tried again on the next episode.
            clickCount--;
        }
        // Counts of 6 or less never gate, so with the default limit the first gate falls at 10; 0
        // is a multiple of any limit but passes straight through.
        if(clickCount % adLimit == 0 && clickCount > 6) {

            AppUtils.getInstance().showTwoButtonDialog(this,"Watch a video","Watch a video to unlock " + adLimit + " episodes . Sorry for the inconvenience!",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The Google ad is preferred when it is loaded and ads are enabled;
                            // otherwise the Unity placement is tried.
                            if(rewardedAd.isLoaded() && AdUtils.isAdEnabled(activity)){
                                RewardedAdCallback adCallback = new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                        // Ad opened.
                                    }

                                    // The shown ad is replaced by a freshly loading one for the
                                    // next gate; closing alone does not load the episode, which
                                    // happens in onUserEarnedReward.
                                    @Override
                                    public void onRewardedAdClosed() {
                                        // Ad closed.
                                        rewardedAd = createRewardedAd();
                                    }

                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                                        // Earning the reward counts the episode and loads it, just
                                        // as an ungated pass does.
                                        recordClick();
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(AdError adError) {
                                        // Ad failed to display.
                                        rewardedAd = createRewardedAd();
                                        // A failed show still lets the episode load.
                                        recordClick();
                                    }
                                };

                                rewardedAd.show(activity, adCallback);

                            } else {
                                showUnityAd();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel leaves the screen without counting the episode.
                            finish();
                        }
                    },"Watch","Cancle");
        } else {
            recordClick();
        }
    }

    /**
     * webChromeClient stays null until onLinkReady runs, so the null check covers a back press
     * made while the link is still loading.
     */
    @Override
    public void onBackPressed() {
        // Let the chrome client handle it first, then the web view's history
        if (webChromeClient == null || !webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_anime);

        // KEY_CHECK_FIREBASE, false by default, sends the user to a YouTube search instead of the
        // player.
        boolean showViewOnYoutubeScreen = AppUtils.getInstance().getBoolean(this,"KEY_CHECK_FIREBASE",false);
        // finish() does not return from onCreate, so the setup below is skipped by returning.
        if(showViewOnYoutubeScreen) {
            openYoutubeSearch();
            finish();
            return;
        }

        // The presenter reports back to this activity through VideoLinkListener.onLinkReady.
        linkPresenter = new VideoLinkPresenterImpl(this,this);
        initViews();
        // Registered so that onUnityAdsFinish receives the outcome of showUnityAd; onDestroy
        // removes it.
        UnityAds.setListener(this);

        // AD_CONFIG_JSON is parsed here as an AdConfig to fill the in-app ad view.
        if(Constants.AD_CONFIG_JSON != null && Constants.AD_CONFIG_JSON.length() > 0)  {
            Gson gson = new Gson();
            AdConfig adConfig = gson.fromJson(Constants.AD_CONFIG_JSON, AdConfig.class);
            AppUtils.getInstance().bindItemView(adConfig,adsLayout,adsThumb,adsTitle,adsDescription, downloadButton,this);
        }

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                showRewardGate();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                showRewardGate();
            }
        };
        // Both callbacks call showRewardGate, so the gate runs once the load settles either way; a
        // failed load only leaves the Google branch unavailable.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps Unity callbacks from reaching a destroyed activity.
        UnityAds.removeListener(this);
    }

    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // COMPLETED and ERROR both count and load the episode by the same steps as recordClick;
        // SKIPPED lowers the count in memory only, without saving it, and leaves the screen.
        if(finishState.equals(UnityAds.FinishState.COMPLETED)) {
            clickCount++;
            AppUtils.getInstance().saveString(activity,"KEY_NO_CLICK","" + clickCount);
            linkPresenter.load(chapter.url,"1");
            loadingDialog.show();
        } else if(finishState.equals(UnityAds.FinishState.SKIPPED)) {
            clickCount--;
            finish();
        } else if(finishState.equals(UnityAds.FinishState.ERROR)) {
            clickCount++;
            AppUtils.getInstance().saveString(activity,"KEY_NO_CLICK","" + clickCount);
            linkPresenter.load(chapter.url,"1");
            loadingDialog.show();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }

    /**
     * Builds a fresh chrome client for each load; its progress override closes the loading dialog
     * once the page passes 95.
     */
    private void loadWebPage(String url){
        webChromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress > 95) {
                    loadingDialog.dismiss();
                }
            }
        };

        webChromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Entering fullscreen forces landscape, sets the fullscreen and keep-screen-on
                // flags with OR and dims the system bars; leaving reverses each step, clearing
                // only those two flags with AND NOT so other window flags are kept.
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }
            }
        });

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Builds a replacement ad and starts loading it; the load callbacks are empty, so the isLoaded
     * check in showRewardGate is the only later test of readiness.
     */
    public RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    @Override
    public void onLinkReady(String chapterName, String linkVideo) {
        // Called by the presenter with the episode name and the video address once the link is
        // resolved.
        chapterTitle.setText(chapterName);
        loadWebPage(linkVideo);
    }

    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public void showUnityAd() {
        // If the placement is not ready, nothing is shown and no Unity callback follows, so the
        // episode does not load by this path.
        if (UnityAds.isReady(getString(R.string.unity_reward))) {
            UnityAds.show(this, getString(R.string.unity_reward));
        }
    }
}
