package com.garveno.client;

import app.photos.list.PhotoFeedAdapter;
import navigation.CommentListIntents;

/**
 * A screen that shows photo rows: an author's name or a mention opens that user's profile, a
 * hashtag opens its search results.
 */
public abstract class PhotoListActivity extends BaseActivity implements ActivityHost, PhotoFeedAdapter.AuthorClickListener {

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
        startActivity(SearchResultsActivity.newIntent(this, query, SearchResultsActivity.QueryType.HASHTAG));
    }
}
