package app.model;

import app.json.JsonField;

/**
 * No explicit constructor, so both public fields start null until assigned.
 */
public final class PushRegistration {
    @JsonField(name = "pushToken")
    public String pushToken;
    @JsonField(name = "displayName")
    public String displayName;
}
