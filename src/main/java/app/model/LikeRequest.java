/*
 * Request body giving the liked state for one content id; the constructor sets both fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class LikeRequest {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("liked")
    public boolean liked;

    public LikeRequest(String contentId, boolean liked) {
        this.contentId = contentId;
        this.liked = liked;
    }
}
