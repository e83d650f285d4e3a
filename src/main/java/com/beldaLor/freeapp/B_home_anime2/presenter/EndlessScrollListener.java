/*
 * Watches downward scrolls of a RecyclerView and asks the registered listener for more items once
 * the last visible position comes within a threshold of the end. A loading flag blocks repeat
 * requests until resetLoading clears it, so the caller must reset it after each batch or no
 * further load fires.
 */
package com.beldaLor.freeapp.B_home_anime2.presenter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int threshold = 5;  //Visible threshold per span that decides when to load.
    private boolean loading;
    private RecyclerView.LayoutManager layoutManager;
    private OnLoadMoreListener listener;
    private int totalItemCount;
    private int lastVisiblePosition;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold scales with the span count: the default 5 with three spans becomes 15
        // positions.
        threshold = threshold * layoutManager.getSpanCount();
    }

    public void resetLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dy > 0) { //check for scroll down

            totalItemCount = layoutManager.getItemCount();

            if (layoutManager instanceof StaggeredGridLayoutManager) {
                //Staggered grid view
                int[] lastVisiblePositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                lastVisiblePosition = findMaxPosition(lastVisiblePositions);

            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

            } else if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            // Example: 40 items, last visible 26, threshold 15 gives 40 <= 41, so a load fires.
            // loading is set even when no listener is registered.
            if (!loading && totalItemCount <= (lastVisiblePosition + threshold)) {
                if (listener != null) {
                    listener.onLoadMore();
                }
                loading = true;
            }

        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the largest of the per-span last positions, seeded from the first entry so negative
     * values are handled. An empty array gives 0.
     */
    public int findMaxPosition(int[] positions) {
        int maxSize = 0;
        for (int i = 0; i < positions.length; i++) {
            if (i == 0) {
                maxSize = positions[i];
            } else if (positions[i] > maxSize) {
                maxSize = positions[i];
            }
        }
        return maxSize;
    }
}
