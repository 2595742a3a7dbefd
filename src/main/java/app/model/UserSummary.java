/*
 * One user's display name and handle, as read from JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class UserSummary {
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("userHandle")
    public String userHandle;
}
