/*
 * Array of likers read from the likerInfo key, which is null if that key is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class LikersResponse {
    @SerializedName("likerInfo")
    public LikerInfo[] likers;
}
