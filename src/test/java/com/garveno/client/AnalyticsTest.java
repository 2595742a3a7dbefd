/*
 * Checks what start-up reports to Mixpanel and registers with HockeyApp's crash manager for a
 * signed-in user. Each test signs in against TestSupport's standIns, launches the app and reads
 * the tracked events back from the Mixpanel instance for the token used here. tearDown resets the
 * event bus so subscribers from one test do not leak into the next.
 */
package com.garveno.client;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import net.hockeyapp.android.CrashManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

import hash.HashUtils;

import static org.junit.Assert.assertEquals;

/** Analytics events and the install referrer, and crash reporting registered at start. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void firstStartTracksTheReferrerAndRegistersCrashReporting() throws Exception {
        String me = TestSupport.signIn(TestSupport.standIns());
        Context app = RuntimeEnvironment.getApplication();
        // The referrer broadcast goes out before launch, and idling the main looper lets its
        // receiver run first.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=news&gclid=ab%2B1"));
        ShadowLooper.idleMainLooper();

        TestSupport.launch();
        JSONObject install = events("FreshInstall").get(0);
        assertEquals("news", install.getString("utm_source"));
        // The referrer value arrives URL-decoded, so %2B becomes +.
        assertEquals("ab+1", install.getString("gclid"));
        assertEquals("AdWords", install.getString("ClickFrom"));
        assertEquals(true, mixpanel().getSuperProperties().getBoolean("GoogleAd"));

        assertEquals("YOUR_HOCKEYAPP_APP_ID", CrashManager.getAppIdentifier());
        // The crash user id is the MD5 hex of the signed-in user's id, not the id itself.
        assertEquals(HashUtils.md5Hex(me), CrashManager.getListener().getUserID());
    }

    @Test
    public void dailyBookkeepingAdvancesOncePerDay() throws Exception {
        TestSupport.signIn(TestSupport.standIns());
        TestSupport.launch();
        // A second launch on the same day must not add another SuperProperty event.
        TestSupport.launch();
        List<JSONObject> days = events("SuperProperty");
        assertEquals(1, days.size());
        assertEquals(1, days.get(0).getInt("DaysUsed"));
        assertEquals("New", days.get(0).getString("UserType"));

        // The next day, the third day of use: the user turns Bronze.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("LastDayOfUse", 0).putInt("TotalDaysUsed", 2).commit();
        // commit() writes synchronously, so this launch already sees the rewound day and counts 2
        // + 1 = 3 days used.
        TestSupport.launch();
        days = events("SuperProperty");
        assertEquals(2, days.size());
        assertEquals(3, days.get(1).getInt("DaysUsed"));
        assertEquals("Bronze", days.get(1).getString("UserType"));
        assertEquals("Bronze", mixpanel().getSuperProperties().getString("Metal"));
        // FreshInstall is tracked once over all three launches.
        assertEquals(1, events("FreshInstall").size());
    }

    private static MixpanelAPI mixpanel() {
        return MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "YOUR_MIXPANEL_TOKEN");
    }

    private static List<JSONObject> events(String name) {
        // Keeps only the properties of events with this name, in the order they were tracked.
        return mixpanel().getTrackedEvents().stream().filter(e -> e.name.equals(name))
                .map(e -> e.properties).collect(Collectors.toList());
    }
}
