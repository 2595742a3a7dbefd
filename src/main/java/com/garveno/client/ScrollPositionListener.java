/*
 * Callbacks for a list settling at its top edge or leaving it, fired by TopScrollDetector.
 */
package com.garveno.client;

public interface ScrollPositionListener {

    public void onScrolledToTop();
    public void onScrolledAway();
}
