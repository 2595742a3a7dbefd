package app.model;

import app.json.JsonField;

/**
 * Counts are primitive ints that default to 0, while the info arrays default to null.
 */
public final class UserStats {
    @JsonField(name = "photoCount")
    public int photoCount;
    @JsonField(name = "followeeCount")
    public int followeeCount;
    @JsonField(name = "followerCount")
    public int followerCount;

    @JsonField(name = "followeeInfo")
    public UserSummary[] followeeInfo;
    @JsonField(name = "followerInfo")
    public UserSummary[] followerInfo;
}
