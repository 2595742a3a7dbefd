/*
 * Wraps the array under the comments JSON key, which is null when that key is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class CommentsResponse {
    @SerializedName("comments")
    public Comment[] comments;
}
