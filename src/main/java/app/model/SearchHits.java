/*
 * Array of hits read from the hit key, which is null when that key is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class SearchHits {
    @SerializedName("hit")
    public SearchHit[] hits;
}
