/*
 * Query pairing a user id with a UserStats; both have getters and neither has a setter.
 */
package app.request;

import app.model.UserStats;

public final class UserStatsQuery extends Query {
    private String userId;
    private UserStats stats;

    public UserStatsQuery(String userId, UserStats stats) {
        this.userId = userId;
        this.stats = stats;
    }

    public String getUserId() {
        return userId;
    }

    public UserStats getStats() {
        return stats;
    }
}
