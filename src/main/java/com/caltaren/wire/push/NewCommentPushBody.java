/*
 * Carries the commenter's handle and display name but, unlike CommentMentionPushBody, not the
 * comment text; with no setters, fields absent from the message stay null.
 */
package com.caltaren.wire.push;

/**
 * Push type "newComment": a comment on a photo of the signed-in user.
 */
public class NewCommentPushBody extends PushBody {
    private String contentId;
    private String commenterUserHandle;
    private String commenterDisplayName;

    public String getContentId() {
        return contentId;
    }

    public String getCommenterUserHandle() {
        return commenterUserHandle;
    }

    public String getCommenterDisplayName() {
        return commenterDisplayName;
    }
}
