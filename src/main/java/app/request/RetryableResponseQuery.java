package app.request;

import app.model.SearchResponse;

/**
 * Pairs a SearchResponse with a retryable flag; both fields are final, so the pairing never
 * changes.
 */
public final class RetryableResponseQuery extends Query {
    private final SearchResponse response;
    private final boolean retryable;

    public RetryableResponseQuery(SearchResponse response, boolean retryable) {
        this.response = response;
        this.retryable = retryable;
    }

    public SearchResponse getResponse() {
        return response;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
