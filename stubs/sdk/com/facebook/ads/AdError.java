// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): why an ad failed to load.
package com.facebook.ads;

/**
 * Why an ad could not be loaded: a numeric code and a message.
 */
public class AdError {

    /** No network connection when the ad was requested. */
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
