package com.garveno.client;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical LinearLayoutManager that keeps one row active: the row lying across a line a fixed
 * distance below the list's top. updateActiveView (called as the list scrolls) reports a new
 * active row to the Listener.
 */
public class SingleVRViewLinearLayoutManager extends LinearLayoutManager {

    public interface Listener {
        /** The row at this adapter position became the active one. */
        void onPositionChanged(int position);

        /** The position last reported through onPositionChanged. */
        int getActivePosition();
    }

    private final int activeLineOffset;
    private final Listener listener;

    /**
     * @param activeLineOffset distance in px from the list's top to the line that picks the active
     *                         row
     */
    public SingleVRViewLinearLayoutManager(Context context, int activeLineOffset, Listener listener) {
        super(context);
        this.activeLineOffset = activeLineOffset;
        this.listener = listener;
    }

    /**
     * Finds the first row reaching below the active line (the last row when none does) and tells
     * the listener when it is not the one reported last.
     */
    public void updateActiveView() {
        int active = RecyclerView.NO_POSITION;
        int line = getPaddingTop() + activeLineOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            active = getPosition(child);
            if (getDecoratedBottom(child) > line) {
                break;
            }
        }
        if (active != RecyclerView.NO_POSITION && active != listener.getActivePosition()) {
            listener.onPositionChanged(active);
        }
    }
}
