package app.model;

import app.json.JsonField;

/**
 * Single userId field, serialized under the key userId and set at construction.
 */
public final class UserIdRequest {
    @JsonField(name = "userId")
    public String userId;

    public UserIdRequest(String userId) {
        this.userId = userId;
    }
}
