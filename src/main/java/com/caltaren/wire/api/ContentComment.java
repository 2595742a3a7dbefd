/*
 * Immutable record of one comment on a content item: its content and comment ids, a millisecond
 * timestamp, sender, sender display name, type and text. It has no getters, so only toString reads
 * the fields. ContentInfo.ContentItem holds an array of these as its comment preview.
 */
package com.caltaren.wire.api;

@SuppressWarnings("unused")
public class ContentComment
{
    private final String contentId;
    private final long commentMillis;
    private final String commentId;
    private final String sender;
    private final String senderDisplayName;
    private final String commentType;
    private final String commentText;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public ContentComment(String contentId, long commentMillis, String commentId, String sender,
            String senderDisplayName, String commentType, String commentText)
    {
        super();
        this.contentId = contentId;
        this.commentMillis = commentMillis;
        this.commentId = commentId;
        this.sender = sender;
        this.senderDisplayName = senderDisplayName;
        this.commentType = commentType;
        this.commentText = commentText;
    }

    @Override
    public String toString()
    {
        return "ContentComment [contentId=" + contentId + ", commentMillis=" + commentMillis + ", commentId=" + commentId
                + ", sender=" + sender + ", senderDisplayName=" + senderDisplayName + ", commentType=" + commentType + ", commentText="
                + commentText + "]";
    }
}
