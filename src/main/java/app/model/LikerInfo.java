package app.model;

import app.json.JsonField;

/**
 * Both fields use JSON keys that match their field names and default to null.
 */
public final class LikerInfo {
    @JsonField(name = "userHandle")
    public String userHandle;
    @JsonField(name = "displayName")
    public String displayName;
}
