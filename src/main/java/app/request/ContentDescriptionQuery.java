/*
 * Query pairing a content id with a description. Both fields are final and have getters, so
 * neither can change after construction.
 */
package app.request;

public final class ContentDescriptionQuery extends Query {
    private final String contentId;
    private final String description;

    public ContentDescriptionQuery(String contentId, String description) {
        this.contentId = contentId;
        this.description = description;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDescription() {
        return description;
    }
}
