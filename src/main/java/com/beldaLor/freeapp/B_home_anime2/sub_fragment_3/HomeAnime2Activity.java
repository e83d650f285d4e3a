/*
 * Shows a three-column grid of SearchResult items for a URL taken from the intent extras, and
 * fetches further pages as the user scrolls to the end. initData reads the extras and creates the
 * loader, initView finds the views, setupViews wires the header, spacing and endless-scroll
 * listener, and loadData requests page 1. Every page returns through onNormalComics, where the
 * shared page counter decides whether to build a new adapter or append to the current one.
 * initData must run before setupViews and loadData, since both read the fields it sets.
 */
package com.beldaLor.freeapp.B_home_anime2.sub_fragment_3;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.beldaLor.freeapp.base.Constants;
import com.beldaLor.freeapp.base.LicensedActivity;
import com.beldaLor.freeapp.model.SearchResult;

import java.util.List;

public class HomeAnime2Activity extends LicensedActivity implements ComicListCallback, View.OnClickListener {

    RecyclerView recyclerView;

    private RelativeLayout headerLayout;

    private TextView titleView;

    private ImageView backButton;

    /**
     * After each appended page, onNormalComics calls resetLoading on this listener so that a later
     * scroll to the end can request the next page.
     */
    private EndlessScrollListener scrollListener;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Page 1 comes from loadData; onNormalComics treats any page above 1 as a page to append rather
     * than a first load.
     */
    private int page = 1;
    ComicLoader presenter;
    /**
     * Base URL from the extras; page 1 uses it bare, and later pages add a query, e.g. page 3
     * requests comicUrl + "?page=3".
     */
    String comicUrl;
    AnimeGridAdapter adapter;
    public boolean hasHeader;
    public String title;
    /**
     * Read once in initData from the saved "KEY_CHECK_FIREBASE" flag, default false; while true,
     * scrolling never requests more pages.
     */
    boolean firebaseCheckEnabled;
    @Override
    public void loadData() {
        super.loadData();

        // With page still 1, this response reaches the first-load branch of onNormalComics, which
        // creates the adapter.
        presenter.loadNormal(comicUrl, "1");
    }

    @Override
    public void initData() {
        super.initData();
        // The activity is both the context and the callback, so loader results come back to the
        // methods below.
        presenter = new ComicLoaderImpl(this, this);
        firebaseCheckEnabled = AppUtils.getInstance().getBoolean(this, "KEY_CHECK_FIREBASE", false);
        // A launch without extras leaves bundle null, and the next line then throws
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        comicUrl = bundle.getString(Constants.MANGA_URL_ITEM_KEY);
        hasHeader = bundle.getBoolean(Constants.MANGA_SHOW_HEADER_ITEM_KEY);
        title = bundle.getString(Constants.MANGA_HEADER_TITLE_ITEM_KEY);
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rvNormal);

        headerLayout = view.findViewById(R.id.rlHeader);

        backButton = view.findViewById(R.id.btnBack);

        titleView = view.findViewById(R.id.tvTitleTypeComic);

        layoutManager = new GridLayoutManager(this, 3);
    }

    @Override
    public void setupViews() {
        // The header is shown and titled only when the extras ask for it; otherwise its visibility
        // is left as the layout sets it.
        if (hasHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        backButton.setOnClickListener(this);

        // The theme's list divider is inset by divider_margin on all four sides and given alpha 0,
        // so the decorations add transparent spacing around each cell rather than visible lines.
        final int[] ATTRS = new int[]{android.R.attr.listDivider};

        final TypedArray styledAttributes = obtainStyledAttributes(ATTRS);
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
        DividerItemDecoration itemDecoration = new DividerItemDecoration(HomeAnime2Activity.this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDivider);
        DividerItemDecoration itemDecorationHorizontal = new DividerItemDecoration(HomeAnime2Activity.this, DividerItemDecoration.HORIZONTAL);
        itemDecorationHorizontal.setDrawable(insetDivider);

        // Vertical and horizontal decorations share the one inset drawable, spacing both rows and
        // columns.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecorationHorizontal);

        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener((GridLayoutManager) layoutManager);
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The last page requested is 1000: at page 999 the counter rises to 1000 and that
                // page is fetched, after which this check fails.
                if (page < 1000) {
                    if (!firebaseCheckEnabled){
                        // Relies on the adapter created when the first page arrived in
                        // onNormalComics.
                        adapter.showLoading();
                        // The counter rises before the request, so after page 1 this asks for
                        // comicUrl + "?page=2", and onNormalComics then sees page 2 and appends.
                        ++page;
                        presenter.loadNormal(comicUrl + "?page=" + page, "0");
                    }

                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_nomal_fragment;
    }

    @Override
    public void onNormalComics(List<SearchResult> searchResults) {
        // Any page after the first removes the loading row that showLoading added, appends the new
        // items, and resets the scroll listener for the next load.
        if (page > 1) {
            adapter.removeLoading();
            adapter.addItems(searchResults);
            adapter.notifyDataSetChanged();
            scrollListener.resetLoading();
        } else {
            // First page: a fresh adapter takes the whole list and becomes the grid's adapter.
            adapter = new AnimeGridAdapter(searchResults, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // An empty first page still leaves an empty grid in place and also shows an error
            // dialog.
            if (searchResults.size() == 0) {
                AppUtils.getInstance().showMessageDialog(this
                        , getResources().getString(R.string.error)
                        , getResources().getString(R.string.no_internet_or_error_system));
            }
        }

    }

    @Override
    public void onMoreComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onRefreshComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onSearchResults(List<SearchResult> searchResults) {

    }

    @Override
    public void onCompletedComics(List<SearchResult> searchResults) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
