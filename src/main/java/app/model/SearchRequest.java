package app.model;

import app.json.JsonField;

public final class SearchRequest {
    @JsonField(name = "size")
    public int size;
    /**
     * The offset field is serialized under the key start; the constructor takes searchTerm,
     * offset, then size.
     */
    @JsonField(name = "start")
    public int offset;
    @JsonField(name = "searchTerm")
    public String searchTerm;

    public SearchRequest(String searchTerm, int offset, int size) {
        this.searchTerm = searchTerm;
        this.offset = offset;
        this.size = size;
    }
}
