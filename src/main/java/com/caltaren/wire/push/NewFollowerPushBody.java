/*
 * The only push body without a content id; both fields are read-only and stay null when absent.
 */
package com.caltaren.wire.push;

/**
 * Push type "newFollower": a user started following the signed-in user.
 */
public class NewFollowerPushBody extends PushBody {
    private String followerUserHandle;
    private String followerDisplayName;

    public String getFollowerUserHandle() {
        return followerUserHandle;
    }

    public String getFollowerDisplayName() {
        return followerDisplayName;
    }
}
