/*
 * Shows the detail screen for one AnimeDetails held in comic, which the caller must assign before
 * initData runs. initData fills the cover, the title tagged with its source, and the genre HTML,
 * then binds either an in-app ad card or a banner. It also shows the continue button when the
 * saved READ_CONTINUE map has an entry for comic.url. loadContinueUrl is called again in onResume,
 * so the button can appear after returning to this fragment. Both click targets replace the frame
 * with a ChapterListFragment for the same comic.
 */
package com.beldaLor.freeapp.A_detail_Anime2.chapter;

import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AdUtils;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseFragment;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.ImageLoader;
import com.beldaLor.freeapp.model.AdConfig;
import com.beldaLor.freeapp.model.AnimeDetails;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DetailFragment extends BaseFragment implements View.OnClickListener{

    ImageView thumb;
    TextView title;
    TextView introduce;
    Button readButton;
    /**
     * Set by the caller before the view is initialised; initData and loadContinueUrl dereference
     * it without a null check.
     */
    public AnimeDetails comic;
    AdView bannerAd;
    /**
     * Cached result of loadContinueUrl: the saved entry for comic.url, or "" when there is none.
     */
    private String continueUrl;
    RelativeLayout adsLayout;
    ImageView adsThumb;
    TextView adsTitle;
    TextView adsDesc;
    Button downloadButton;

    TextView episodesView;


    @Override
    public int getLayoutId(){
        return R.layout.detail_content_fragment;
    }

    @Override
    public void initView(View rootView) {
        thumb = rootView.findViewById(R.id.imgThumb);
        title = rootView.findViewById(R.id.tvTitle);
        introduce = rootView.findViewById(R.id.tvIntroduce);
        episodesView = rootView.findViewById(R.id.tvEpisodes);
        readButton = rootView.findViewById(R.id.btnReadContinue);
        bannerAd = rootView.findViewById(R.id.av_banner_detail);
        adsLayout = rootView.findViewById(R.id.ads_app);
        adsThumb = rootView.findViewById(R.id.imgAdsThumb);
        adsTitle = rootView.findViewById(R.id.tvAdsTitle);
        adsDesc = rootView.findViewById(R.id.tvAdsDesc);
        downloadButton = rootView.findViewById(R.id.btnDownloadNow);
    }

    @Override
    public void beforeInit() {
        super.beforeInit();
    }

    @Override
    public void initData() {

        episodesView.setOnClickListener(this);

        // When the stored flag is true, a bundled drawable is shown through an android.resource
        // URI instead of the scraped cover image.
        if (AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)){
            String defaultComicUrl = Uri.parse("android.resource://" + Constants.PACKAGE_NAME + "/" + R.drawable.img_cover_review).toString();
            ImageLoader.getInstance(getContext()).showImage(defaultComicUrl, thumb);
        } else {
            ImageLoader.getInstance(getContext()).showImage(comic.imageUrl, thumb);
        }


        // The title is left as the layout default when null or empty; otherwise a source tag
        // chosen by the URL host text is appended and the result is rendered as HTML.
        if (comic.title != null && comic.title.length() > 0){

            if (comic.url.contains("gogoanimes")){
                title.setText(Html.fromHtml(comic.title+ "(SOURCE A)"));
            } else {
                title.setText(Html.fromHtml(comic.title + "(SOURCE B)"));
            }

        }

        // Only an exact match of this fixed paragraph, including its trailing space, is removed
        // before the genre HTML is rendered; any other markup passes through to Html.fromHtml.
        if (comic.genre != null && comic.genre.length() > 0)
            introduce.setText(Html.fromHtml(comic.genre.replace("<p><img src=\"http://pixel.example/vietnam.png\" alt=\"\" width=\"1\" height=\"1\"></p> ","")));

        readButton.setOnClickListener(this);

        continueUrl = loadContinueUrl();

        // The button is only ever made visible here, never hidden, so its starting visibility
        // comes from the layout.
        if (continueUrl.length() > 0)
            readButton.setVisibility(View.VISIBLE);

        // AD_CONFIG_JSON is read as an AdConfig. When it is non-empty, the in-app card is bound and
        // the banner is not loaded.
        if (Constants.AD_CONFIG_JSON != null && Constants.AD_CONFIG_JSON.length() > 0) {
            Gson gson = new Gson();
            AdConfig adConfig = gson.fromJson(Constants.AD_CONFIG_JSON, AdConfig.class);
            AppUtils.getInstance().bindItemView(adConfig, adsLayout, adsThumb, adsTitle, adsDesc, downloadButton, getActivity());
        } else {
            AdUtils.loadBannerIfEnabled(bannerAd);
        }
    }

    /**
     * Gson returns null for an empty string, so the "" default becomes an empty map. For JSON
     * {"u1":"c1"} and comic.url "u1", the result is "c1"; a missing or empty entry gives "". The
     * result is stored in continueUrl and also returned.
     */
    public String loadContinueUrl(){
        String json = AppUtils.getInstance().getConfigValue("READ_CONTINUE","");
        Log.e("SAVE_CONTINUE_COMIC_B",json);

        Gson gson = new Gson();
        Type comicContinueType = new TypeToken<LinkedHashTreeMap<String, String>>() {
        }.getType();

        LinkedHashTreeMap<String, String> continueUrlMap = gson.fromJson(json, comicContinueType);
        if (continueUrlMap == null) {
            continueUrlMap = new LinkedHashTreeMap<>();
        }

        String continueUrl = continueUrlMap.get(comic.url);
        if (continueUrl != null && continueUrl.length() > 0){
            this.continueUrl = continueUrl;
        } else {
            this.continueUrl = "";
        }

        return this.continueUrl;
    }

    @Override
    public void onClick(View v) {
        // Both targets open the same chapter list for this comic; the continue URL itself is not
        // passed to the new fragment.
        switch (v.getId()){
            case R.id.btnReadContinue:
                ChapterListFragment fragment = new ChapterListFragment();
                fragment.comicData = comic;

                AppUtils.getInstance().replaceFragment(getActivity().getSupportFragmentManager(), fragment, R.id.frameLayout);
                break;

            case R.id.tvEpisodes:
                ChapterListFragment fragment2 = new ChapterListFragment();
                fragment2.comicData = comic;

                AppUtils.getInstance().replaceFragment(getActivity().getSupportFragmentManager(), fragment2, R.id.frameLayout);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // Checked again on every resume, so an entry saved while this fragment was paused makes
        // the button visible.
        if (loadContinueUrl().length() > 0)
            readButton.setVisibility(View.VISIBLE);


        super.onResume();
    }
}
