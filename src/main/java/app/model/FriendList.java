/*
 * Holds a list of friend handles read from JSON and renders them as one labelled string.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class FriendList {
    @SerializedName("friends")
    public List<String> friends;

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        // Throws NullPointerException if friends was never set. Each entry gets a trailing
        // separator, so the list a, b prints as "FriendFinderBatchResult [a, b, ]".
        for (String friend : friends) {
            result.append(friend).append(", ");
        }
        return "FriendFinderBatchResult [" + result.toString() + "]";
    }
}
