/*
 * Handles the broadcast sent after the user picks a target in an invite chooser, and reports the
 * chosen app's package, the invite's "when" label and its count to analytics.
 */
package com.garveno.client.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garveno.client.utils.AnalyticsTracker;

public class GenericInviteReceiver extends BroadcastReceiver {
    public GenericInviteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Bundle.get returns null when no chosen component was sent, and then nothing is tracked;
        // a missing count reads as 0.
        ComponentName componentName = (ComponentName)extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
        String when = extras.getString("invite_display_when_bundle");
        int inviteCount = extras.getInt("invite_display_count_bundle");

        if (componentName != null) {
            AnalyticsTracker.INSTANCE.trackGenericInviteEvent(componentName.getPackageName(), when, inviteCount);
        }
    }
}
