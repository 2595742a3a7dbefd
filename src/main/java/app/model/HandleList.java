package app.model;

import app.json.JsonField;

import java.util.ArrayList;
import java.util.List;

public final class HandleList {
    /**
     * The JSON key is singular, userHandle, even though the field holds a list.
     */
    @JsonField(name = "userHandle")
    public List<String> userHandles;

    /**
     * Starting with an empty list lets addUserHandle append without a null check.
     */
    public HandleList() {
        this.userHandles = new ArrayList<>();
    }

    public void addUserHandle(final String userHandle) {
        userHandles.add(userHandle);
    }
}
