/*
 * Flag state read for one content id; flagged reads as false when its key is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class FlagStatus {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("flagged")
    public boolean flagged;
}
