/*
 * Query wrapping a LikersResponse, which getLikers returns unchanged.
 */
package app.request;

import app.model.LikersResponse;

public final class LikersQuery extends Query {
    private LikersResponse likers;

    public LikersQuery(LikersResponse likers) {
        this.likers = likers;
    }

    public LikersResponse getLikers() {
        return likers;
    }
}
