/*
 * Query carrying a CommentsResponse as it was given; getComments returns that same reference,
 * which may be null.
 */
package app.request;

import app.model.CommentsResponse;

public final class CommentsQuery extends Query {
    private CommentsResponse comments;

    public CommentsQuery(CommentsResponse comments) {
        this.comments = comments;
    }

    public CommentsResponse getComments() {
        return comments;
    }
}
