/*
 * Collects user handles, which Gson writes as an array under the userHandle key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class HandleList {
    @SerializedName("userHandle")
    public List<String> userHandles;

    /**
     * Starts with an empty list so that addUserHandle can append at once; duplicates are kept.
     */
    public HandleList() {
        this.userHandles = new ArrayList<>();
    }

    public void addUserHandle(final String userHandle) {
        userHandles.add(userHandle);
    }
}
