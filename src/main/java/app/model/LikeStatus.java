package app.model;

import app.json.JsonField;

public final class LikeStatus {
    /**
     * Primitive fields default to 0 and false when never assigned.
     */
    @JsonField(name = "likeCount")
    public int likeCount;
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "liked")
    public boolean liked;
}
