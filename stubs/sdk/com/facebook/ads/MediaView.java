// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the view showing an ad's media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows the media of the ad it is given; this stand-in's ads have no media, so it shows the ad's
 * title as its description.
 */
public class MediaView extends FrameLayout {

    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        setContentDescription(ad.getAdTitle());
    }
}
