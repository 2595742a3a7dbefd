/*
 * Request body for a page of up to size items; unlike ContentPage, upperTimebound is a String here
 * and no content id is sent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class TimedPage {
    @SerializedName("upperTimebound")
    public String upperTimebound;
    @SerializedName("size")
    public int size;

    public TimedPage(String upperTimebound, int size) {
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
