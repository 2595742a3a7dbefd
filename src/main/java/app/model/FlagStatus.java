package app.model;

import app.json.JsonField;

/**
 * Same keys as ContentFlag but with no explicit constructor, only the default one.
 */
public final class FlagStatus {
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "flagged")
    public boolean flagged;
}
