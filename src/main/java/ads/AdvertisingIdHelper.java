/*
 * Keeps one NativeAd at a time in nativeAd. prepareAds builds it with the shared listener,
 * preloadAds starts its load, and getNativeAd hands a loaded one out and builds an idle successor
 * that waits for the next preloadAds. The loading flag is set by preloadAds and cleared by the
 * listener on load or error, and it stops a second loadAd while one runs. getAdvertisingId stands
 * apart and reads the id through AdvertisingIdClient.
 */
package ads;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.utils.AnalyticsTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id, and the home feed's native ads: one ad is loaded ahead and handed
 * out once, so each ad slot gets a fresh ad. Ad calls run on the main thread.
 */
public enum AdvertisingIdHelper {
    INSTANCE;

    /** The home feed's native ad placement. */
    private static final String FEED_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";

    /** The ad being loaded or ready; null until prepareAds. */
    private NativeAd nativeAd;
    private boolean loading = false;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            loading = false;
        }

        @Override
        public void onError(NativeAd ad, AdError error) {
            loading = false;
            AnalyticsTracker.INSTANCE.trackFbAdLoadError(error);
        }
    };

    /**
     * The advertising id, or null when ad tracking is limited or the id cannot be read. Blocks:
     * call it off the main thread.
     */
    public String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(GarvenoApplication.getContext());
            // A user who limited ad tracking gets null, the same as a failed read in the catch, so
            // callers cannot tell the two apart.
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets up the next ad, unless one is already set up; nothing is loaded yet.
     */
    public void prepareAds() {
        if (nativeAd == null) {
            nativeAd = new NativeAd(GarvenoApplication.getContext(), FEED_PLACEMENT_ID);
            nativeAd.setAdListener(adListener);
            loading = false;
        }
    }

    /**
     * Starts loading the prepared ad, unless it is loading or loaded already.
     */
    public void preloadAds() {
        prepareAds();
        // After an error both checks pass again, so the next preloadAds retries loading the same
        // NativeAd.
        if (!loading && !nativeAd.isAdLoaded()) {
            loading = true;
            nativeAd.loadAd();
        }
    }

    /**
     * The loaded ad, handed out once (the next one is prepared in its place), or null when none
     * has loaded.
     */
    public NativeAd getNativeAd() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        NativeAd ad = nativeAd;
        // Cleared before prepareAds so that it builds a fresh NativeAd instead of returning early
        // on the one just handed out.
        nativeAd = null;
        prepareAds();
        return ad;
    }
}
