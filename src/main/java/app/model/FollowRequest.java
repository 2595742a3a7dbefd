/*
 * Request body that SocialApi.pubsubFollow sends as JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Single userId field, serialized under the key userId and set at construction.
 */
public final class FollowRequest {
    @SerializedName("userId")
    public String userId;

    public FollowRequest(String userId) {
        this.userId = userId;
    }
}
