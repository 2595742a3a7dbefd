package app.model;

import app.json.JsonField;

public final class PublisherPageRequest {
    @JsonField(name = "size")
    public int size;
    /**
     * The offset field is serialized under the key start; the constructor takes publisher, offset,
     * then size.
     */
    @JsonField(name = "start")
    public int offset;
    @JsonField(name = "publisher")
    public String publisher;

    public PublisherPageRequest(String publisher, int offset, int size) {
        this.publisher = publisher;
        this.offset = offset;
        this.size = size;
    }
}
