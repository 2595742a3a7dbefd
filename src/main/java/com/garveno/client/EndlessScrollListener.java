/*
 * Calls onLoadMore from RecyclerView scroll events once the list nears its end. Each onScrolled
 * call reads the current counts and first visible position from the LinearLayoutManager given at
 * construction and compares them with visibleThreshold.
 */
package com.garveno.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int visibleThreshold;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


        // Fires when the items left below the visible window are at most the threshold. For
        // example, with 30 items, 5 visible, the first at 22 and a threshold of 3: 30-5=25 <=
        // 22+3. It fires again on every scroll event while this holds, so onLoadMore must tolerate
        // repeated calls.
        if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
