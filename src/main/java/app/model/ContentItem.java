/*
 * One content entry as read from JSON, with its links, text, author, counts, a comment preview and
 * the liked and flagged state. The Integer and Boolean fields stay null when their keys are
 * absent, so check them before unboxing; the keys previewurl, pubtime and authorid differ in case
 * from the field names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentItem {
    @SerializedName("previewurl")
    public String previewUrl;
    @SerializedName("description")
    public String description;
    @SerializedName("url")
    public String url;
    @SerializedName("commentsPreview")
    public Comment[] commentsPreview;
    @SerializedName("pubtime")
    public String pubTime;
    @SerializedName("likes")
    public Integer likes;
    @SerializedName("commentCount")
    public Integer commentCount;
    @SerializedName("authorid")
    public String authorId;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("liked")
    public Boolean liked;
    @SerializedName("flagged")
    public Boolean flagged;
}
