/*
 * Request body that carries one user id under the userId JSON key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class UserIdRequest {
    @SerializedName("userId")
    public String userId;

    public UserIdRequest(String userId) {
        this.userId = userId;
    }
}
