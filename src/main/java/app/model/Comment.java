/*
 * Holds one comment as Gson reads it from JSON; the key senderDisplayName fills displayName, and a
 * key missing from the JSON leaves its boxed or String field null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class Comment {
    @SerializedName("sender")
    public String sender;
    @SerializedName("senderDisplayName")
    public String displayName;
    @SerializedName("commentText")
    public String commentText;
    @SerializedName("commentMillis")
    public Long commentMillis;
    @SerializedName("commentId")
    public String commentId;
}
