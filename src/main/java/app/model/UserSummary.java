package app.model;

import app.json.JsonField;

/**
 * JSON keys match the field names; both fields stay null until assigned.
 */
public final class UserSummary {
    @JsonField(name = "displayName")
    public String displayName;
    @JsonField(name = "userHandle")
    public String userHandle;
}
