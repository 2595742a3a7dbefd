package app.model;

import app.json.JsonField;

public final class ContentPage {
    @JsonField(name = "contentId")
    public String contentId;
    /**
     * upperTimebound is a long here, whereas TimedPage holds it as a String.
     */
    @JsonField(name = "upperTimebound")
    public long upperTimebound;
    @JsonField(name = "size")
    public int size;
    public ContentPage(String contentId, long upperTimebound, int size) {
        this.contentId = contentId;
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
