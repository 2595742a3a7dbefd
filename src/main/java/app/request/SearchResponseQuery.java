/*
 * Query holding only a SearchResponse; it has the same shape as ResponseQuery but is a separate
 * type.
 */
package app.request;

import app.model.SearchResponse;

public final class SearchResponseQuery extends Query {
    private SearchResponse response;

    public SearchResponseQuery(SearchResponse response) {
        this.response = response;
    }

    public SearchResponse getResponse() {
        return response;
    }
}
