/*
 * Wraps one content id, which Gson writes under the contentId key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentRef {
    @SerializedName("contentId")
    public String contentId;

    public ContentRef(String contentId) {
        this.contentId = contentId;
    }
}
