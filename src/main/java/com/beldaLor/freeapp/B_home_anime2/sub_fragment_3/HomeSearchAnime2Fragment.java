/*
 * Runs a search box over a three-column result grid, with an ad block filled from a JSON config.
 * setupViews sets the source hint, delays each query change by one second through a replaceable
 * Timer, adds spacing decorations and an endless-scroll listener, and binds the ad. The delayed
 * task calls loadSearchResults, which creates the loader on first use and asks it to search.
 * Results return through onSearchResults, which builds the adapter the first time and replaces its
 * items afterwards, and onDestroy cancels any search still waiting.
 */
package com.beldaLor.freeapp.B_home_anime2.sub_fragment_3;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.adapter.AnimeGridAdapter;
import com.beldaLor.freeapp.B_home_anime2.callback.ComicListCallback;
import com.beldaLor.freeapp.B_home_anime2.presenter.ComicLoader;
import com.beldaLor.freeapp.B_home_anime2.presenter.ComicLoaderImpl;
import com.beldaLor.freeapp.B_home_anime2.presenter.EndlessScrollListener;
import com.beldaLor.freeapp.B_home_anime2.presenter.OnLoadMoreListener;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseFragment;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.model.AdConfig;
import com.beldaLor.freeapp.model.SearchResult;
import com.google.gson.Gson;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search screen: typing triggers a delayed search, and each response replaces the grid's contents
 * through onSearchResults.
 */
public class HomeSearchAnime2Fragment extends BaseFragment implements ComicListCallback {
    public androidx.appcompat.widget.SearchView searchView;

    RecyclerView resultList;

    TextView titleText;
    TextView descText;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Null until the first search; loadSearchResults creates it then and reuses it afterwards.
     */
    ComicLoader presenter;
    /**
     * Null until the first results arrive; onSearchResults then keeps refilling this one instance.
     */
    AnimeGridAdapter adapter;
    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView(View view) {

        resultList = view.findViewById(R.id.rvSearch);

        progressBar = view.findViewById(R.id.progress);

        resultHint = view.findViewById(R.id.tvShowResult);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        
        adsLayout = view.findViewById(R.id.ads_app);
        thumbImage = view.findViewById(R.id.imgThumb);
        titleText = view.findViewById(R.id.tvTitle);
        descText = view.findViewById(R.id.tvDesc);
        downloadButton = view.findViewById(R.id.btnDownloadNow);
        searchView = view.findViewById(R.id.search_view);
    }
    private ProgressBar progressBar;
    private EndlessScrollListener scrollListener;
    // Holds the pending search; onDestroy cancels it, so none runs once the screen is gone.
    private Timer[] timer;
    TextView resultHint;

    @Override
    public int getLayoutId() {
        return R.layout.home_search_fragment;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void setupViews() {
        // The hint names the source picked by Constants.CURRENT_SOURCE; onResume sets it again, so
        // a source changed elsewhere shows on return.
        if(Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)){
            resultHint.setText("Show search result from Source A");
        } else {
            resultHint.setText("Show search result from Source B");
        }
        // Searches one second after the last change of the query
        timer = new Timer[]{new Timer()};
        // If setting the listener throws NullPointerException, for instance when search_view was
        // not found, the fragment pops the back stack instead of staying open.
        try {
            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling; the text
                    // change has already scheduled the search.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    // Shown at once and hidden in onSearchResults when results arrive.
                    progressBar.setVisibility(View.VISIBLE);
                    // Each change cancels the pending task, so only the last change in a burst
                    // searches: typing "na" then "nar" within a second searches "nar" alone, 1000
                    // ms after the last keystroke.
                    timer[0].cancel();
                    // A new Timer is needed because a cancelled java.util.Timer cannot schedule
                    // further tasks.
                    timer[0] = new Timer();
                    timer[0].schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's own background thread, not the main thread,
                            // so the search is started off the UI thread.
                            HomeSearchAnime2Fragment.this.loadSearchResults(newText);
                        }
                    }, 1000);
                    return false;
                }
            });
        }catch (NullPointerException e){
            getFragmentManager().popBackStack();
        }

        final int[] ATTRS = new int[]{android.R.attr.listDivider};

        final TypedArray styledAttributes = getActivity().obtainStyledAttributes(ATTRS);
        final Drawable divider = styledAttributes.getDrawable(0);
        final int insetLeft = getResources().
                getDimensionPixelSize(R.dimen.divider_margin);
        final int insetRight = getResources().
                getDimensionPixelSize(R.dimen.divider_margin);
        final int insetTop = getResources().
                getDimensionPixelSize(R.dimen.divider_margin);
        final int insetBottom = getResources().
                getDimensionPixelSize(R.dimen.divider_margin);
        InsetDrawable insetDivider =
                new InsetDrawable(divider, insetLeft, insetTop, insetRight, insetBottom);
        insetDivider.setAlpha(0);
        styledAttributes.recycle();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        DividerItemDecoration itemDecorationHorizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecorationHorizontal.setDrawable(insetDivider);

        resultList.addItemDecoration(itemDecoration);
        resultList.addItemDecoration(itemDecorationHorizontal);

        resultList.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener((GridLayoutManager) layoutManager);
        // Load-more does nothing, so reaching the end of the results fetches no further page.
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        resultList.addOnScrollListener(scrollListener);

        String url = Constants.AD_CONFIG_JSON;
        // AD_CONFIG_JSON is parsed as an AdConfig; when it is null or empty the ad block is not
        // bound.
        if (url != null&&url.length()>0) {
            // Gson maps the config JSON onto AdConfig, and bindItemView fills the ad views found
            // in initView.
            AdConfig adConfig = new Gson().fromJson(Constants.AD_CONFIG_JSON, AdConfig.class);
            AppUtils.getInstance().bindItemView(adConfig, adsLayout, thumbImage, titleText, descText, downloadButton, getActivity());
        }
    }

    @Override
    public void onNormalComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onMoreComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onRefreshComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onSearchResults(List<SearchResult> searchResults) {
        // A search that ends after the screen has gone has nowhere to show its results.
        if (getActivity() == null) {
            return;
        }
        AppUtils.getInstance().toggleKeyboard(resultList, true);
        AppUtils.getInstance().toggleKeyboard(getActivity(), true);
        // When the saved "KEY_CHECK_FIREBASE" flag is true, the results are emptied, so the grid
        // shows nothing.
        if (AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)){
            searchResults.clear();
        }
        // First results build the adapter around the list; later ones clear and refill its items,
        // so each search replaces the grid instead of appending to it.
        if (adapter == null) {
            adapter = new AnimeGridAdapter(searchResults, getActivity());
            resultList.setAdapter(adapter);
            resultList.setLayoutManager(layoutManager);
        } else {
            adapter.items.clear();
            // A null list leaves the refilled grid empty.
            if (searchResults != null) {
                adapter.items.addAll(searchResults);
            }
            adapter.notifyDataSetChanged();
        }
        // The bar hides after every response, including an empty one.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompletedComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onResume() {
        if(Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)) {
            resultHint.setText("Show search result from Source A");
        } else {
            resultHint.setText("Show search result from Source B");
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Offline no view is made, so there is no timer.
        if (timer != null) {
            // Cancelling drops a search still waiting on its one-second delay.
            timer[0].cancel();
        }
        super.onDestroy();
    }

    public void loadSearchResults(String keyword) {
        // Created on the first search rather than in initData, with this fragment as the callback.
        if (presenter == null) {
            presenter = new ComicLoaderImpl(getContext(), this);
        }
        // The keyword goes out as typed, with an empty string as the second argument.
        presenter.search(keyword, "");
    }

    /**
     * Ad views, filled by bindItemView in setupViews only when an ad config is present.
     */
    RelativeLayout adsLayout;
    ImageView thumbImage;
    Button downloadButton;
}
