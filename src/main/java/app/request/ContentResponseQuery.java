/*
 * Query bundling a content id with a SearchResponse; only the response has a getter, so the id
 * stays private.
 */
package app.request;

import app.model.SearchResponse;

public final class ContentResponseQuery extends Query {
    private String contentId;
    private SearchResponse response;

    public ContentResponseQuery(String contentId, SearchResponse response) {
        this.contentId = contentId;
        this.response = response;
    }

    public SearchResponse getResponse() {
        return response;
    }
}
