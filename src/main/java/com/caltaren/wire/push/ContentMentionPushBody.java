/*
 * Read-only once decoded, with no setters: the publisher's handle and the caption are only what
 * the message carried, and any absent field stays null.
 */
package com.caltaren.wire.push;

/**
 * Push type "contentMention": the signed-in user is mentioned in the caption of a photo.
 */
public class ContentMentionPushBody extends PushBody {
    private String contentId;
    private String publisherUserHandle;
    private String description;

    public String getContentId() {
        return contentId;
    }

    public String getPublisherUserHandle() {
        return publisherUserHandle;
    }

    public String getDescription() {
        return description;
    }
}
