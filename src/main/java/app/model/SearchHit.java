/*
 * One search hit: its ContentItem is read from the fields key, next to its id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class SearchHit {
    @SerializedName("fields")
    public ContentItem item;
    @SerializedName("id")
    public String id;
}
