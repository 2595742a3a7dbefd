package app.model;

import app.json.JsonField;

public final class Comment {
    @JsonField(name = "sender")
    public String sender;
    /**
     * This field is read from and written to the JSON key senderDisplayName.
     */
    @JsonField(name = "senderDisplayName")
    public String displayName;
    @JsonField(name = "commentText")
    public String commentText;
    /**
     * A boxed Long, so it can hold null, unlike a primitive long.
     */
    @JsonField(name = "commentMillis")
    public Long commentMillis;
    @JsonField(name = "commentId")
    public String commentId;
}
