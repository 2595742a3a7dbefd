/*
 * Scroll listener that reports through ScrollPositionListener when a list comes to rest exactly at
 * its top and when it leaves. atTop starts true and records the last reported side, so each
 * callback fires only on a change.
 */
package com.garveno.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class TopScrollDetector extends RecyclerView.OnScrollListener {

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private LinearLayoutManager layoutManager;
    private ScrollPositionListener listener;
    private boolean atTop = true;

    public TopScrollDetector(LinearLayoutManager layoutManager, ScrollPositionListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
        // Only an idle list can count as at the top; dragging and settling always count as away.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
        {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // firstPosition is 0 here, so this reads the first child. A partly scrolled first item
            // whose top is above 0 counts as away.
            if ((firstPosition == 0) && (recyclerView.getChildAt(firstPosition).getTop()) == 0)
            {
                if (!atTop) {
                    listener.onScrolledToTop();
                }
                atTop = true;
                return;
            }
        }
        if (atTop) {
            listener.onScrolledAway();
        }
        atTop = false;
    }
}
