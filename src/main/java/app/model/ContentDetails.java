package app.model;

import app.json.JsonField;

/**
 * Only contentId is set at construction; description stays null until setDescription runs.
 */
public final class ContentDetails {
    @JsonField(name = "contentId")
    public String contentId;
    @JsonField(name = "description")
    public String description;

    public ContentDetails(String contentId) {
        this.contentId = contentId;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
