package app.model;

import app.json.JsonField;

/**
 * Single contentId field, serialized under the key contentId and set at construction.
 */
public final class ContentRef {
    @JsonField(name = "contentId")
    public String contentId;

    public ContentRef(String contentId) {
        this.contentId = contentId;
    }
}
