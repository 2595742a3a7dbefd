/*
 * Query wrapping a LikeStatus as it was passed in; getLikeStatus returns that same object.
 */
package app.request;

import app.model.LikeStatus;

public final class LikeStatusQuery extends Query {
    private LikeStatus likeStatus;

    public LikeStatusQuery(LikeStatus likeStatus) {
        this.likeStatus = likeStatus;
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }
}
