/*
 * Pairs a content id with a description. The constructor sets only the id, so the description
 * stays null until setDescription is called or the public field is assigned.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class ContentDetails {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("description")
    public String description;

    public ContentDetails(String contentId) {
        this.contentId = contentId;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
