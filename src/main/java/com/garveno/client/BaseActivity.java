/*
 * Base activity that refreshes the shared notification helper on creation and reports each start
 * and stop to the analytics tracker, with stop reported before the framework's own onStop runs.
 */
package com.garveno.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garveno.client.notifications.NotificationHelper;
import com.garveno.client.utils.AnalyticsTracker;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.INSTANCE.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.INSTANCE.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.INSTANCE.onStop(this);
        super.onStop();
    }
}
