/*
 * Request body that SocialApi.pubsubUnfollow sends as JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Single userId field, serialized under the key userId and set at construction.
 */
public final class UnfollowRequest {
    @SerializedName("userId")
    public String userId;

    public UnfollowRequest(String userId) {
        this.userId = userId;
    }
}
