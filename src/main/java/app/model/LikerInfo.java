/*
 * One liker's handle and display name, as read from JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class LikerInfo {
    @SerializedName("userHandle")
    public String userHandle;
    @SerializedName("displayName")
    public String displayName;
}
