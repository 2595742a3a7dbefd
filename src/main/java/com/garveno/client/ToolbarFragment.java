/*
 * Base fragment that sets up a Toolbar found in its view and acts as that toolbar's menu click
 * listener. setupToolbar does nothing unless a toolbar id is given and the fragment is added and
 * not detached. Menu, back arrow and title are each applied only when requested. The default
 * onMenuItemClick consumes every click, and subclasses override it.
 */
package com.garveno.client;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public abstract class ToolbarFragment extends android.support.v4.app.Fragment implements ToolbarMenuItemListener {

    private Toolbar toolbar;

    public void setupToolbar(View view, Integer toolbarResId, Integer menuResId, boolean showBackArrow, Integer titleResId) {

        if (toolbarResId == null || !isAdded() || isDetached()) {
            return;
        }

        // getToolbar returns null until this succeeds.
        toolbar = (Toolbar) view.findViewById(toolbarResId);

        if (menuResId != null) {
            toolbar.inflateMenu(menuResId);
            toolbar.setOnMenuItemClickListener(this);
        }

        if (showBackArrow) {
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            // The back arrow calls the activity's onBackPressed, and is skipped when the fragment
            // is detached or the activity is finishing.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = ToolbarFragment.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            });
        }

        if (titleResId != null) {
            toolbar.setTitle(titleResId.intValue());
        }
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The activity this fragment is attached to, or null when it is not attached. */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return true;
    }
}
