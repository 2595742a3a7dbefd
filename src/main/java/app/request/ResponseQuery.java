/*
 * Query wrapping a SearchResponse with no key attached; getResponse returns the reference it was
 * built with.
 */
package app.request;

import app.model.SearchResponse;

public final class ResponseQuery extends Query {
    private SearchResponse response;

    public ResponseQuery(SearchResponse response) {
        this.response = response;
    }

    public SearchResponse getResponse() {
        return response;
    }
}
