// Stand-in for Google's AdWords conversion tracking (com.google.ads.conversiontracking: an ad
// service no registry serves): conversions are reported to no one.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    /** Reports a conversion of the given id, label and value; the stand-in sends nothing. */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
    }
}
