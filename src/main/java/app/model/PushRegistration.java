/*
 * Push token paired with a display name, each mapped to a JSON key of the same name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class PushRegistration {
    @SerializedName("pushToken")
    public String pushToken;
    @SerializedName("displayName")
    public String displayName;
}
