/*
 * Request body giving a flag state for one content id; flagged is a primitive, so it is always
 * written as true or false.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentFlag {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("flagged")
    public boolean flagged;

    public ContentFlag(String contentId, boolean flagged) {
        this.contentId = contentId;
        this.flagged = flagged;
    }
}
