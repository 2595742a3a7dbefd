/*
 * Drives the inactivity reminder end to end under Robolectric. startAndMiss signs in, follows a
 * friend and launches the app until the feed has recorded the friend's photo as seen. It then adds
 * newer photos and checks that the launch scheduled exactly one daily repeating alarm aimed at
 * NotificationAlarmReceiver. fire backdates the last-notification preference, fires that alarm,
 * waits until NotificationHelper leaves the EventBus, and returns how many feed requests the
 * backend received meanwhile. Tests must call startAndMiss before fire, because fire uses the
 * standIns field and the single scheduled alarm that startAndMiss leaves behind.
 */
package com.garveno.client;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garveno.client.notifications.NotificationAlarmReceiver;
import com.garveno.client.notifications.NotificationHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import prefs.Prefs;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The inactivity reminder, from the alarm the app arms at start. */
@RunWith(RobolectricTestRunner.class)
public class InactivityReminderTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private StandIns standIns;

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    private static ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Starts the app for a user who has seen a friend's photo in the feed; then the friend posts
     * this many photos. Checks that the start armed the daily alarm.
     */
    private void startAndMiss(int newPhotos) {
        standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.follow(me, "friend");
        String seen = standIns.backend.addPhoto("friend", "seen", PNG);
        TestSupport.launch();
        // The new photos are added only once this preference names the seen photo, so they come
        // after the one the feed last showed.
        TestSupport.await("the feed", () -> seen.equals(Prefs.getString("last_seen_feed_photo", null)));
        // Published after the seen photo and before the check, whatever the stand-in's clock says.
        long seenMillis = standIns.backend.photo(seen).pubMillis;
        for (int i = 1; i <= newPhotos; i++) {
            // Photo i is stamped seenMillis + i; for five photos that is seenMillis+1 through
            // seenMillis+5, so each is strictly newer than the seen one and their order is fixed.
            standIns.backend.addPhoto("friend", "new " + i, PNG, "image/png", seenMillis + i);
        }
        // One alarm means the launch armed it exactly once. Its interval must equal
        // AlarmManager.INTERVAL_DAY, and its PendingIntent's saved intent must name
        // NotificationAlarmReceiver.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationAlarmReceiver.class.getName(), fired.getComponent().getClassName());
    }

    private static ShadowAlarmManager alarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the alarm with the last notification this long ago; returns the feed loads it made. */
    private long fire(long sinceLastNotification) {
        // Only pubsubGetFeed requests are counted, and the count is taken before firing, so the
        // returned difference holds just the loads this firing caused.
        long before = standIns.backend.requests().stream().filter("pubsubGetFeed"::equals).count();
        // Setting the timestamp to now minus sinceLastNotification makes the receiver see exactly
        // that much time since the last notification.
        Prefs.putLong("last_notification_timestamp", System.currentTimeMillis() - sinceLastNotification);
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        // The check counts as finished once NotificationHelper.INSTANCE is unregistered from the
        // default bus; the request count is read only after that.
        TestSupport.await("the feed check", () -> !EventBus.getDefault().isRegistered(NotificationHelper.INSTANCE));
        return standIns.backend.requests().stream().filter("pubsubGetFeed"::equals).count() - before;
    }

    @Test
    public void fiveUnseenPhotosAfterThreeQuietDaysAreAnnounced() {
        startAndMiss(5);
        // Three days plus one minute since the last notification, with five unseen photos, gives
        // one feed load and a ContentAvailable notification whose tap opens GarvenoMainActivity.
        assertEquals(1, fire(3 * DAY + 60_000));
        Notification shown = notifications().getNotification("ContentAvailable", 0);
        assertEquals("New photos for you", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GarvenoMainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void fewerUnseenPhotosOrARecentNotificationAnnounceNothing() {
        startAndMiss(4);
        // After four quiet days the feed is still loaded once, but four unseen photos post no
        // notification, while five do in the other test.
        assertEquals(1, fire(4 * DAY));
        assertNull(notifications().getNotification("ContentAvailable", 0));

        // With a fifth photo but only two days since the last notification, the alarm makes no
        // feed request at all and the manager holds no notification.
        standIns.backend.addPhoto("friend", "one more", PNG);
        assertEquals(0, fire(2 * DAY));
        assertEquals(0, notifications().size());
    }
}
