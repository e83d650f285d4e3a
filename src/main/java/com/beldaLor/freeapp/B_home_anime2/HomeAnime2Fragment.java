/*
 * Shows a paged grid of titles from the chosen source and a list of types, driven by two loaders
 * that report back to this fragment. beforeInit restores the saved source into the shared static
 * Constants.CURRENT_SOURCE and may swap both URLs. initView builds the grid and its endless-scroll
 * paging, initData wires the source toggle, and afterInit issues the first page and type loads.
 * Grid results either replace the adapter or are appended to it, chosen from page and lastSource.
 * Type results are filtered in place before display.
 */
package com.beldaLor.freeapp.B_home_anime2;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldaLor.freeapp.B_home_anime2.adapter.AnimeGridAdapter;
import com.beldaLor.freeapp.B_home_anime2.adapter.TypeListAdapter;
import com.beldaLor.freeapp.B_home_anime2.callback.ComicListCallback;
import com.beldaLor.freeapp.B_home_anime2.presenter.ComicLoader;
import com.beldaLor.freeapp.B_home_anime2.presenter.ComicLoaderImpl;
import com.beldaLor.freeapp.B_home_anime2.presenter.EndlessScrollListener;
import com.beldaLor.freeapp.B_home_anime2.presenter.OnLoadMoreListener;
import com.beldaLor.freeapp.R;
import com.beldaLor.freeapp.base.AppUtils;
import com.beldaLor.freeapp.base.BaseFragment;
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.comic.list.ComicListPresenter;
import com.beldaLor.freeapp.comic.list.ComicListPresenterImpl;
import com.beldaLor.freeapp.comic.model.ComicEntry;
import com.beldaLor.freeapp.comic.view.ComicListView;
import com.beldaLor.freeapp.model.SearchResult;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a three-column grid of titles from one of two sources, plus a list of types. The
 * chosen source is held in Constants.CURRENT_SOURCE and saved under SOURCE_WEBSITE_KEY. When
 * KEY_CHECK_FIREBASE is set, paging is off, other URLs are used and the type list is filtered more
 * strictly.
 */
public class HomeAnime2Fragment extends BaseFragment implements ComicListCallback, ComicListView {

    RecyclerView completedRecycler;
    RecyclerView typesRecycler;
    AnimeGridAdapter animeAdapter;
    TypeListAdapter typeAdapter;
    RecyclerView.LayoutManager gridLayoutManager;
    SegmentedGroup sourceGroup;
    /**
     * Loads grid pages; it is built with this fragment as its callback, so page results come back
     * through the ComicListCallback methods, chiefly onRefreshComics.
     */
    ComicLoader pagePresenter;
    /**
     * Loads the type list; it is built with this fragment as its ComicListView, so results come
     * back through showComics.
     */
    ComicListPresenter typeLoader;
    private EndlessScrollListener scrollListener;
    /**
     * Base URL for source A; later pages append a ?page= query to it, and beforeInit may replace
     * it when the flag is set.
     */
    private String sourceAUrl = "https://www26.gogoanimes.tv/popular.html";
    private String sourceBUrl = "https://gogo-stream.com/popular";
    /**
     * Last page requested, where 1 means the grid holds only the first page; every source switch
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Source the current grid adapter was built for. It starts empty and page starts at 1, so the
     * first result builds a new adapter.
     */
    private String lastSource = "";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void initView(View v) {
        // Read once here; the load-more listener below captures this value, so a later change to
        // the flag does not turn paging back on for this view.
        boolean isMainPage = AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);

        if(!isMainPage){
           setHasOptionsMenu(true);
        }
        sourceGroup = v.findViewById(R.id.rgQuickMenu);
        pagePresenter = new ComicLoaderImpl(getContext(), this);
        // Three columns; this same manager is set again whenever onRefreshComics installs a new
        // grid adapter.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        completedRecycler = v.findViewById(R.id.rvCompleted);
        final int[] ATTRS = new int[]{android.R.attr.listDivider};

        // this is for set line decoration
        TypedArray a = getContext().obtainStyledAttributes(ATTRS);

        Drawable divider = a.getDrawable(0);
        int inset = getResources().getDimensionPixelSize(R.dimen.divider_margin);
        // The theme's list divider gets insets on every side and is made fully transparent, so the
        // two decorations below add spacing around each cell without drawing a visible line.
        InsetDrawable insetDivider = new InsetDrawable(divider, inset, inset, inset, inset);
        insetDivider.setAlpha(0);
        a.recycle();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(insetDivider);

        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration2.setDrawable(insetDivider);

        completedRecycler.addItemDecoration(dividerItemDecoration);
        completedRecycler.addItemDecoration(dividerItemDecoration2);
        completedRecycler.setLayoutManager(gridLayoutManager);

        typesRecycler = v.findViewById(R.id.rvTypes);
        typeLoader = new ComicListPresenterImpl(getActivity(), HomeAnime2Fragment.this);
        //this is for scroll
        scrollListener = new EndlessScrollListener((GridLayoutManager) gridLayoutManager);
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging stops once page reaches 1000 (the last request is for page 1000) and
                // never runs in flag mode. Example: the first trigger adds the placeholder row,
                // turns page 1 into 2 and requests the URL plus ?page=2.
                if (page < 1000 && !isMainPage) {
                    animeAdapter.showLoading();
                    page = page + 1;
                    if (Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)) {
                        // Later pages pass "0" as the second argument, while page-1 loads pass
                        // "1".
                        pagePresenter.loadPopular(sourceAUrl + "?page=" + page, "0");
                    } else {
                        pagePresenter.loadPopular(sourceBUrl + "?page=" + page, "0");
                    }

                }
            }
        });
        completedRecycler.addOnScrollListener(scrollListener);
    }

    @Override
    public void initData() {
        final RadioButton sourceAButton = sourceGroup.findViewById(R.id.rbSourceA);
        final RadioButton sourceBButton = sourceGroup.findViewById(R.id.rbSourceB);

        // The saved choice is put back on the toggle before the listener is attached, so this
        // triggers no reload and the first load is left to afterInit.
        if (Constants.CURRENT_SOURCE.equals(Constants.STREAM_ANIME_VALUE)) {
            sourceBButton.setChecked(true);
        }

        sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A source switch restyles both buttons, keeps the choice in memory and
                // preferences, and reloads page 1 and the type list. A page that was still loading
                // is dropped, so paging starts again on the new source.
                page = 1;
                scrollListener.resetLoading();
                // Each branch sets Constants.CURRENT_SOURCE before loading, so onRefreshComics
                // sees a source that differs from lastSource and replaces the grid instead of
                // appending to it.
                switch (checkedId) {
                    case R.id.rbSourceA:
                        sourceAButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        sourceBButton.setTextColor(getContext().getResources().getColor(R.color.colorGrayOpacity60));
                        sourceAButton.setTypeface(null, Typeface.BOLD);
                        sourceBButton.setTypeface(null, Typeface.NORMAL);
                        Constants.CURRENT_SOURCE = Constants.GOGO_ANIMES_VALUE;
                        AppUtils.getInstance().saveString(getActivity(), Constants.SOURCE_WEBSITE_KEY, Constants.GOGO_ANIMES_VALUE);
                        pagePresenter.loadPopular(sourceAUrl, "1");
                        typeLoader.start();
                        break;
                    case R.id.rbSourceB:
                        sourceBButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        sourceAButton.setTextColor(getContext().getResources().getColor(R.color.colorGrayOpacity60));
                        sourceBButton.setTypeface(null, Typeface.BOLD);
                        sourceAButton.setTypeface(null, Typeface.NORMAL);
                        Constants.CURRENT_SOURCE = Constants.STREAM_ANIME_VALUE;
                        AppUtils.getInstance().saveString(getActivity(), Constants.SOURCE_WEBSITE_KEY, Constants.STREAM_ANIME_VALUE);
                        pagePresenter.loadPopular(sourceBUrl, "1");
                        typeLoader.start();
                        break;
                }
            }
        });
    }

    @Override
    public void beforeInit() {
        super.beforeInit();
        // An empty saved value means no source was ever chosen; source A becomes the default and
        // is saved so later starts skip this branch.
        Constants.CURRENT_SOURCE = AppUtils.getInstance().getString(getActivity(), Constants.SOURCE_WEBSITE_KEY, "");
        if (Constants.CURRENT_SOURCE.length() == 0) {
            AppUtils.getInstance().saveString(getActivity(), Constants.SOURCE_WEBSITE_KEY, Constants.GOGO_ANIMES_VALUE);
            Constants.CURRENT_SOURCE = Constants.GOGO_ANIMES_VALUE;
        }

        boolean isMainPage = AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);

        // In flag mode both URLs point at fixed listing pages, and with paging off these are the
        // only grid pages loaded.
        if (isMainPage) {
            sourceAUrl = "https://www26.gogoanimes.tv/new-season.html?page=4";
            sourceBUrl = "https://gogo-stream.com/new-season?page=3";
        }
    }

    @Override
    public void afterInit() {
        super.afterInit();
        // page is still 1 here, so the result of this load builds a fresh grid adapter rather than
        // being appended.
        if (Constants.CURRENT_SOURCE.equals(Constants.GOGO_ANIMES_VALUE)) {
            pagePresenter.loadPopular(sourceAUrl, "1");
        } else {
            pagePresenter.loadPopular(sourceBUrl, "1");
        }
        typeLoader.start();
    }

    @Override
    public void onRefreshComics(List<SearchResult> list) {
        // Append only for a later page of the source the grid was built for. Example: after a
        // scroll on source A, page is 2 and lastSource is A, so the placeholder row is removed,
        // the items are appended and the scroll listener is reset for the next page. Any page-1
        // result or any source change goes to the else branch.
        if (lastSource.equals(Constants.CURRENT_SOURCE) && page > 1) {
            animeAdapter.removeLoading();
            animeAdapter.addItems(list);
            animeAdapter.notifyDataSetChanged();
            scrollListener.resetLoading();
        } else {
            // Record the source so that its later pages are appended to this adapter.
            lastSource = Constants.CURRENT_SOURCE;
            animeAdapter = new AnimeGridAdapter(list, getActivity());
            completedRecycler.setAdapter(animeAdapter);
            completedRecycler.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onMoreComics(List<SearchResult> list) {

    }

    @Override
    public void showComics(List<ComicEntry> list) {
        // An empty result returns before the adapter is touched, so the previous type list stays
        // and no error dialog is shown.
        if (list.size() == 0) {
            return;
        }

        //check for firebase
        boolean isMainPage = AppUtils.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);


        if (isMainPage) {

            // The filter rewrites the caller's list in place: it is copied, cleared and refilled
            // with the kept entries, and that same list backs the new adapter.
            List<ComicEntry> backup = new ArrayList<>(list);
            list.clear();

            // index counts every entry, kept or not, so only the first 16 entries of the input are
            // considered. Example: with 20 entries where entry 3 contains "sex", at most 15 are
            // kept and entries 17 to 20 are dropped.
            int index = 0;

            for (ComicEntry item : backup) {
                // Titles are lower-cased before matching, so "Action" and "ACTION" are both
                // excluded.
                if (!item.title.toLowerCase().contains("action")
                        && !item.title.toLowerCase().contains("adult")
                        && !item.title.toLowerCase().contains("anime")
                        && !item.title.toLowerCase().contains("comic")
                        && !item.title.toLowerCase().contains("sex")
                        && !item.title.toLowerCase().contains("18")
                        && !item.title.toLowerCase().contains("16")
                        && index < 16) {
                    list.add(item);
                }
                index++;
            }
            typeAdapter = new TypeListAdapter(getActivity(), list);
            typesRecycler.setAdapter(typeAdapter);

        } else {

            List<ComicEntry> backup = new ArrayList<>(list);
            list.clear();

            for (ComicEntry item : backup) {
                // Outside flag mode there is no count limit and fewer words are excluded.
                if (!item.title.contains("18")
                        && !item.title.contains("16")
                        && !item.title.toLowerCase().contains("adult")
                        && !item.title.toLowerCase().contains("sex")) {
                    list.add(item);
                }
            }
            typeAdapter = new TypeListAdapter(getActivity(), list);
            typesRecycler.setAdapter(typeAdapter);
        }

        // Reached when every entry was filtered out; the empty adapter is already set, and the
        // dialog is shown on top of it.
        if (list.size() == 0) {
            AppUtils.getInstance().showMessageDialog(getContext(), getActivity().getResources().getString(R.string.error),
                    getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

    @Override
    public void onNormalComics(List<SearchResult> list) {

    }

    @Override
    public void onSearchResults(List<SearchResult> list) {

    }

    @Override
    public void onCompletedComics(List<SearchResult> list) {

    }

}
