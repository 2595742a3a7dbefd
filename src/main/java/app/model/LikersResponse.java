package app.model;

import app.json.JsonField;

public final class LikersResponse {
    /**
     * The Java field likers maps to the JSON key likerInfo.
     */
    @JsonField(name = "likerInfo")
    public LikerInfo[] likers;
}
