/*
 * Request body naming a comment by content id, comment id, type and text.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class CommentRequest {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("commentId")
    public String commentId;
    @SerializedName("commentType")
    public String commentType;
    @SerializedName("commentText")
    public String commentText;

    /**
     * Stores all four arguments as given, with no checks; with Gson's default settings a null
     * field is left out of the written JSON.
     */
    public CommentRequest(String contentId, String commentId, String commentType,
                          String commentText) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.commentType = commentType;
        this.commentText = commentText;
    }
}
