// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the "AdChoices" mark of an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The small "AdChoices" label placed on an ad.
 */
public class AdChoicesView extends TextView {

    /**
     * This stub ignores ad and expandable and shows fixed text; the SDK's view shows the AdChoices
     * icon and opens its information page.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
