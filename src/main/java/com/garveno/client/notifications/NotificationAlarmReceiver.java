/*
 * Receives the daily alarm armed by NotificationHelper.refresh and runs the inactivity check on
 * each broadcast.
 */
package com.garveno.client.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationHelper.INSTANCE.checkInactivity(context);
    }
}
