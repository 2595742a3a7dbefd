package app.model;

import app.json.JsonField;

public final class TimedPage {
    /**
     * upperTimebound is a String here, whereas ContentPage holds it as a long.
     */
    @JsonField(name = "upperTimebound")
    public String upperTimebound;
    @JsonField(name = "size")
    public int size;

    public TimedPage(String upperTimebound, int size) {
        this.upperTimebound = upperTimebound;
        this.size = size;
    }
}
