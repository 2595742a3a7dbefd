/*
 * Read-only once decoded, like the other push bodies; totalLikes is an int, so a message without
 * it reads as 0, not null.
 */
package com.caltaren.wire.push;

/**
 * Push type "newLike": a like of a photo of the signed-in user, with the photo's like count.
 */
public class NewLikePushBody extends PushBody {
    private String contentId;
    private String likerUserHandle;
    private String likerDisplayName;
    private int totalLikes;

    public String getContentId() {
        return contentId;
    }

    public String getLikerUserHandle() {
        return likerUserHandle;
    }

    public String getLikerDisplayName() {
        return likerDisplayName;
    }

    public int getTotalLikes() {
        return totalLikes;
    }
}
