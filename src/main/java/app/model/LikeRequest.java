package app.model;

import app.json.JsonField;

/**
 * Sets contentId and the liked state together at construction, in that order.
 */
public final class LikeRequest {
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "liked")
    public boolean liked;

    public LikeRequest(String contentId, boolean liked) {
        this.contentId = contentId;
        this.liked = liked;
    }
}
