/*
 * User counts plus follower and followee summaries read from JSON; absent counts read as 0 and
 * absent arrays stay null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class UserStats {
    @SerializedName("photoCount")
    public int photoCount;
    @SerializedName("followeeCount")
    public int followeeCount;
    @SerializedName("followerCount")
    public int followerCount;

    @SerializedName("followeeInfo")
    public UserSummary[] followeeInfo;
    @SerializedName("followerInfo")
    public UserSummary[] followerInfo;
}
