package app.model;

import app.json.JsonField;

/**
 * Sets contentId and the flagged state together at construction, in that order.
 */
public final class ContentFlag {
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "flagged")
    public boolean flagged;

    public ContentFlag(String contentId, boolean flagged) {
        this.contentId = contentId;
        this.flagged = flagged;
    }
}
