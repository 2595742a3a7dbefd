/*
 * Query pairing a publisher string with a SearchResponse; unlike ContentResponseQuery, both the
 * key and the response have getters.
 */
package app.request;

import app.model.SearchResponse;

public final class PublisherResponseQuery extends Query {
    private String publisher;
    private SearchResponse response;

    public PublisherResponseQuery(String publisher, SearchResponse response) {
        this.publisher = publisher;
        this.response = response;
    }

    public String getPublisher() {
        return publisher;
    }

    public SearchResponse getResponse() {
        return response;
    }
}
