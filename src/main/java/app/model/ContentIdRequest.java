/*
 * Wraps a single content id for Gson to write under the contentId key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentIdRequest {
    @SerializedName("contentId")
    public String contentId;

    public ContentIdRequest(String contentId) {
        this.contentId = contentId;
    }
}
