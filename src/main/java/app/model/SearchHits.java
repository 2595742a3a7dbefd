package app.model;

import app.json.JsonField;

public final class SearchHits {
    /**
     * The Java field hits maps to the singular JSON key hit.
     */
    @JsonField(name = "hit")
    public SearchHit[] hits;
}
