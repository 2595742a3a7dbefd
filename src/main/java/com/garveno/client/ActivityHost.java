package com.garveno.client;

/**
 * A screen that opens what a linked mention or hashtag in a caption or comment names.
 */
public interface ActivityHost {

    /** Opens the profile of the mentioned user. */
    void onUserClick(String userHash);

    /** Opens the search results for the hashtag. */
    void onHashtagClick(String query);
}
