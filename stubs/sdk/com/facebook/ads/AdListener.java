// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the outcome of NativeAd.loadAd.
package com.facebook.ads;

/**
 * Told on the main thread whether a requested ad loaded.
 */
public interface AdListener {

    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, AdError error);
}
