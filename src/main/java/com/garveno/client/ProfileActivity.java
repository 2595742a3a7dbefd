package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import navigation.CommentListIntents;
import app.photos.list.PhotoFeedAdapter;

/**
 * Another user's profile: hosts ProfileFragment for the user hash in EXTRA_USER_HASH and opens
 * the authors, mentions and hashtags tapped in its photo list.
 */
public class ProfileActivity extends BaseActivity implements ActivityHost, PhotoFeedAdapter.AuthorClickListener {

    /** The hash of the user whose profile is shown. */
    public static final String EXTRA_USER_HASH = "extra_user_hash";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileFragment profileFragment = ProfileFragment.newInstance(getIntent().getStringExtra(EXTRA_USER_HASH));
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(android.R.id.content, profileFragment, "profile_them").commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onAuthorClick(String userHash) {
        startActivity(CommentListIntents.createProfileIntent(this, userHash));
    }

    @Override
    public void onUserClick(String userHash) {
        startActivity(CommentListIntents.createProfileIntent(this, userHash));
    }

    @Override
    public void onHashtagClick(String query) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra("extra_query_type", SearchResultsActivity.QueryType.HASHTAG);
        startActivity(intent);
    }
}
