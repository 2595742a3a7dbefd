/*
 * A Query posted by ApiCallback on success; getUserId tells subscribers which user the request was
 * for.
 */
package app.request;

/**
 * Query carrying a user id that is set only in the constructor.
 */
public final class UnfollowQuery extends Query {
    private String userId;

    public UnfollowQuery(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
