package app.model;

import app.json.JsonField;

public final class SearchHit {
    /**
     * The Java field item maps to the JSON key fields.
     */
    @JsonField(name = "fields")
    public ContentItem item;
    @JsonField(name = "id")
    public String id;
}
