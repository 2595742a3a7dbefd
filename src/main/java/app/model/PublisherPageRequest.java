/*
 * Request body for one page of a publisher's items; offset is written under the JSON key start,
 * and size sets how many items are asked for.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class PublisherPageRequest {
    @SerializedName("size")
    public int size;
    @SerializedName("start")
    public int offset;
    @SerializedName("publisher")
    public String publisher;

    public PublisherPageRequest(String publisher, int offset, int size) {
        this.publisher = publisher;
        this.offset = offset;
        this.size = size;
    }
}
