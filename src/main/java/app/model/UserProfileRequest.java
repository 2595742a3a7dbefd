package app.model;

import app.json.JsonField;

/**
 * Single userId field, serialized under the key userId and set at construction.
 */
public final class UserProfileRequest {
    @JsonField(name = "userId")
    public String userId;

    public UserProfileRequest(String userId) {
        this.userId = userId;
    }
}
