package app.model;

import app.json.JsonField;

/**
 * Wraps a SearchHits object under the JSON key hits.
 */
public final class SearchResponse {
    @JsonField(name = "hits")
    public SearchHits hits;
}
