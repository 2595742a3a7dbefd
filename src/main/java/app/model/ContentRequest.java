package app.model;

import app.json.JsonField;

/**
 * Single contentId field, serialized under the key contentId and set at construction.
 */
public final class ContentRequest {
    @JsonField(name = "contentId")
    public String contentId;

    public ContentRequest(String contentId) {
        this.contentId = contentId;
    }
}
