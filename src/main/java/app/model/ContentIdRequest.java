package app.model;

import app.json.JsonField;

/**
 * Single contentId field, serialized under the key contentId and set at construction.
 */
public final class ContentIdRequest {
    @JsonField(name = "contentId")
    public String contentId;

    public ContentIdRequest(String contentId) {
        this.contentId = contentId;
    }
}
