/*
 * Request body that carries a single content id under the contentId JSON key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentRequest {
    @SerializedName("contentId")
    public String contentId;

    public ContentRequest(String contentId) {
        this.contentId = contentId;
    }
}
