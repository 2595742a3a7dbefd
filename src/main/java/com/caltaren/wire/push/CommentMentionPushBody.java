/*
 * Has no setters or constructor, so the fields hold only what the JSON decoding put there, and any
 * field not in the message stays null.
 */
package com.caltaren.wire.push;

/**
 * Push type "commentMention": the signed-in user is mentioned in a comment on a photo.
 */
public class CommentMentionPushBody extends PushBody {
    private String contentId;
    private String commentId;
    private String commenterUserHandle;
    private String comment;

    public String getContentId() {
        return contentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommenterUserHandle() {
        return commenterUserHandle;
    }

    public String getComment() {
        return comment;
    }
}
