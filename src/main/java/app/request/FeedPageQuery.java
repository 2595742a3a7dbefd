/*
 * A Query that ApiCallback posts when its request succeeds, carrying the returned SearchResponse.
 * The background flag lets subscribers tell background loads apart from the others.
 */
package app.request;

import app.model.SearchResponse;

/**
 * Pairs a SearchResponse with a background flag; both fields are final, so the pairing never
 * changes.
 */
public final class FeedPageQuery extends Query {
    private final SearchResponse response;
    private final boolean background;

    public FeedPageQuery(SearchResponse response, boolean background) {
        this.response = response;
        this.background = background;
    }

    public SearchResponse getResponse() {
        return response;
    }

    public boolean isBackground() {
        return background;
    }
}
