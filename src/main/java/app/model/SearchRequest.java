/*
 * Request body for a page of search results; offset is written as start, and the constructor takes
 * term, offset and size in that order.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class SearchRequest {
    @SerializedName("size")
    public int size;
    @SerializedName("start")
    public int offset;
    @SerializedName("searchTerm")
    public String searchTerm;

    public SearchRequest(String searchTerm, int offset, int size) {
        this.searchTerm = searchTerm;
        this.offset = offset;
        this.size = size;
    }
}
