/*
 * Top of a search reply, so an item is reached through hits.hits[i].item.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class SearchResponse {
    @SerializedName("hits")
    public SearchHits hits;
}
