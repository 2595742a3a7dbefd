/*
 * Query carrying one content id, read back through getContentId.
 */
package app.request;

public final class ContentRefQuery extends Query {
    private String contentId;

    public ContentRefQuery(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
