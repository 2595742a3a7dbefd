package app.model;

import app.json.JsonField;

/**
 * Single userId field, serialized under the key userId and set at construction.
 */
public final class FollowRequest {
    @JsonField(name = "userId")
    public String userId;

    public FollowRequest(String userId) {
        this.userId = userId;
    }
}
