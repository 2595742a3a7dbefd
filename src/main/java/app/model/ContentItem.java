package app.model;

import app.json.JsonField;

public final class ContentItem {
    /**
     * The keys previewurl, pubtime and authorid are lowercase, unlike their camel-case field
     * names.
     */
    @JsonField(name = "previewurl")
    public String previewUrl;
    @JsonField(name = "description")
    public String description;
    @JsonField(name = "url")
    public String url;
    @JsonField(name = "commentsPreview")
    public Comment[] commentsPreview;
    @JsonField(name = "pubtime")
    public String pubTime;
    /**
     * Boxed Integer and Boolean types here allow null, unlike LikeStatus's primitive fields.
     */
    @JsonField(name = "likes")
    public Integer likes;
    @JsonField(name = "commentCount")
    public Integer commentCount;
    @JsonField(name = "authorid")
    public String authorId;
    @JsonField(name = "displayName")
    public String displayName;
    @JsonField(name = "liked")
    public Boolean liked;
    @JsonField(name = "flagged")
    public Boolean flagged;
}
