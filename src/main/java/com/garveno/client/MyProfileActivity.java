/*
 * Shows the signed-in user's profile by hosting a ProfileMeFragment under a toolbar titled with
 * the session's display name. onCreate sets up the toolbar and attaches the fragment, running the
 * transaction at once. Author, user and hashtag clicks from the feed open a profile or a hashtag
 * search. The options menu's settings item opens SettingsActivity. The fragment can change the
 * toolbar's elevation through updateToolbarElevation.
 */
package com.garveno.client;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.garveno.client.utils.ScreenUtil;
import com.garveno.client.utils.SdkVersionUtil;

import navigation.CommentListIntents;
import app.photos.list.PhotoFeedAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Shows the profile of the signed-in user.
 */
public class MyProfileActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener,
        ActivityHost, PhotoFeedAdapter.AuthorClickListener {

    private Toolbar toolbar;
    ProfileMeFragment profileFragment;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_act);

        // Set up the action bar
        toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        toolbar.setTitle(com.garveno.client.global.UserSession.INSTANCE.getDisplayName());
        Drawable navigationIcon = DrawableCompat.wrap(
                getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        // mutate gives this drawable its own state, so the tint does not change other places that
        // use the same back-arrow resource.
        DrawableCompat.setTint(navigationIcon.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(navigationIcon);
        if (SdkVersionUtil.isAtLeastLollipop()) {
            // Elevation exists only from Lollipop on; it starts at zero so the toolbar shows no
            // shadow until updateToolbarElevation raises it.
            toolbar.setElevation(0f);
        }
        setSupportActionBar(toolbar);

        // Show the Me Fragment
        profileFragment = new ProfileMeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added under the tag "profile_me", so it can be found again through the
        // fragment manager.
        transaction.add(R.id.profile_frag_container, profileFragment, "profile_me");
        transaction.commit();

        // Runs the add at once, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onAuthorClick(String userHash) {
        // Author and user clicks take the same path: each opens the profile for the given user
        // hash.
        startActivity(CommentListIntents.createProfileIntent(this, userHash));
    }

    @Override
    public void onUserClick(String userHash) {
        startActivity(CommentListIntents.createProfileIntent(this, userHash));
    }

    @Override
    public void onHashtagClick(String query) {
        // Opens a search for the hashtag; the "extra_query_type" extra tells SearchResultsActivity
        // to treat the query as a hashtag.
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra("extra_query_type",
                SearchResultsActivity.QueryType.HASHTAG);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_options_menu, menu);
        final MenuItem settings = menu.findItem(R.id.settings);
        settings.setOnMenuItemClickListener(this);
        // The menu icon is wrapped and mutated before tinting, so only this item's copy turns
        // black_light.
        final Drawable icon = DrawableCompat.wrap(settings.getIcon());
        DrawableCompat.setTint(icon.mutate(), getResources().getColor(R.color.black_light));
        settings.setIcon(icon);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        // Returns true for every item, the settings item included, marking each click as handled.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateToolbarElevation(int elevation) {
        if (SdkVersionUtil.isAtLeastLollipop()) {
            // elevation is given in dp and converted to pixels before setting; on older versions
            // the call does nothing.
            toolbar.setElevation(ScreenUtil.dpToPx(elevation));
        }
    }
}
