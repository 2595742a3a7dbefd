/*
 * Request body asking for up to size items under one content id, bounded by upperTimebound as a
 * long; the constructor sets all three fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentPage {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("upperTimebound")
    public long upperTimebound;
    @SerializedName("size")
    public int size;
    public ContentPage(String contentId, long upperTimebound, int size) {
        this.contentId = contentId;
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
