package app.model;

import app.json.JsonField;

public final class CommentRequest {
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "commentId")
    public String commentId;
    @JsonField(name = "commentType")
    public String commentType;
    @JsonField(name = "commentText")
    public String commentText;

    /**
     * Takes contentId, commentId, commentType and commentText in that order; each is serialized
     * under the key matching its field name.
     */
    public CommentRequest(String contentId, String commentId, String commentType,
                          String commentText) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.commentType = commentType;
        this.commentText = commentText;
    }
}
