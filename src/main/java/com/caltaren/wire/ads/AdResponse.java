/*
 * Immutable result of an ad decision: a display flag and an integer interval, both set once in the
 * constructor and exposed through getters and toString.
 */
package com.caltaren.wire.ads;

public class AdResponse
{
    private final boolean shouldDisplay;
    private final int displayInterval;

    public AdResponse(boolean shouldDisplay, int displayInterval)
    {
        super();
        this.shouldDisplay = shouldDisplay;
        this.displayInterval = displayInterval;
    }

    public boolean isShouldDisplay()
    {
        return shouldDisplay;
    }

    public int getDisplayInterval()
    {
        return displayInterval;
    }

    @Override
    public String toString()
    {
        return "AdResponse [shouldDisplay=" + shouldDisplay + ", displayInterval=" + displayInterval + "]";
    }
}
