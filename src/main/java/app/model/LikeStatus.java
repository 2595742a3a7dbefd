/*
 * Like count and liked state read for one content id; absent keys read as 0 and false.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class LikeStatus {
    @SerializedName("likeCount")
    public int likeCount;
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("liked")
    public boolean liked;
}
