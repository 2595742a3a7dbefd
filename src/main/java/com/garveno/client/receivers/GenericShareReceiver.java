/*
 * Handles the broadcast sent after the user picks a share target for a piece of content, and
 * reports the content key with the chosen app's package to analytics.
 */
package com.garveno.client.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garveno.client.utils.AnalyticsTracker;

public class GenericShareReceiver extends BroadcastReceiver {
    public GenericShareReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = (ComponentName)intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        String contentKey = intent.getExtras().getString("content_key");

        // Only the package name of the chosen component is reported; when no component was sent,
        // nothing is tracked.
        if (componentName != null) {
            AnalyticsTracker.INSTANCE.trackGenericPhotoShare(contentKey, componentName.getPackageName());
        }
    }
}
