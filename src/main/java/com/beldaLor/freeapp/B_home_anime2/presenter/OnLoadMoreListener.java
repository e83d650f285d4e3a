/*
 * Callback that the scroll listener invokes when the list nears its end.
 */
package com.beldaLor.freeapp.B_home_anime2.presenter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
