package app.model;

import app.json.JsonField;

public final class CommentsResponse {
    /**
     * The array stays null until it is assigned; there is no constructor.
     */
    @JsonField(name = "comments")
    public Comment[] comments;
}
