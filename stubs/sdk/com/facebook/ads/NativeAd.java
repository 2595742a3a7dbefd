// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a native ad for one placement.
// There is no ad network here: a load with a network connection fills the ad with a test ad that
// names its placement; a load without one fails with AdError.NETWORK_ERROR.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * A native ad: its texts and icon become available once loadAd reports onAdLoaded.
 */
public class NativeAd {

    /** An image of the ad, by its URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private String title;
    private String body;
    private String callToAction;
    private Image icon;

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requests the ad; the listener hears the outcome on the main thread.
     */
    public void loadAd() {
        // The SDK asks its ad network and can also fail in other ways, such as no fill. This stub
        // decides only by connectivity, read at call time.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    title = "Test ad";
                    body = "Test ad for placement " + placementId;
                    callToAction = "Learn more";
                    // The icon's URL is null here, whereas the SDK's icon carries an image URL.
                    icon = new Image(null);
                    loaded = true;
                }
                if (adListener != null) {
                    if (connected) {
                        adListener.onAdLoaded(NativeAd.this);
                    } else {
                        adListener.onError(NativeAd.this, AdError.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    /** This stand-in's ads carry no social context. */
    public String getAdSocialContext() {
        return null;
    }

    /** This stand-in's ads carry no subtitle. */
    public String getAdSubtitle() {
        return null;
    }

    public Image getAdIcon() {
        return icon;
    }

    /**
     * Marks the view that shows this ad and the views within it that take taps; with no ad
     * network behind it, a tap leads nowhere.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
    }
}
