/*
 * Query holding the same pair of ids; callers can read back only commentId, not contentId.
 */
package app.request;

public final class CommentQuery extends Query {
    private String contentId;
    private String commentId;

    public CommentQuery(String contentId, String commentId) {
        this.contentId = contentId;
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }
}
