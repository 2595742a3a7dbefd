/*
 * Keeps the steps every test repeats in one place. Tests call standIns first, which empties the
 * backend and auth services the app talks to. They optionally call signIn, which fills the
 * app-wide singletons PhoneInfo, UserSession and Prefs as a finished verification would. Then they
 * call launch or startNext to bring up screens. await polls the main looper because app results
 * arrive by posts from background threads. resetEventBus runs after each test, since the EventBus
 * default instance outlives a test.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garveno.client.global.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import prefs.Prefs;
import standin.PhoneAuthService;
import standin.StandIns;
import telephony.PhoneInfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-ins, a signed-in user, waiting for the app's background work,
 * and starting screens the way the app starts them.
 */
public final class TestSupport {

    /** The test user's phone number, as typed, and its region. */
    public static final String REGION = "de";
    /**
     * Typed without the calling code; with REGION it gives the user hash that both signIn and the
     * verification flow use.
     */
    public static final String NUMBER = "15123456789";
    public static final String NAME = "Mia Tester";

    private TestSupport() {
    }

    /** The stand-ins, running and empty; the app's URL settings point at them. */
    public static StandIns standIns() {
        StandIns standIns = StandIns.start();
        // Reset empties whatever an earlier test left in the backend and auth services.
        standIns.reset();
        return standIns;
    }

    /**
     * Leaves the app as a finished phone verification leaves it for the test user, who is also a
     * user of the backend stand-in. Returns the user's hash.
     */
    public static String signIn(StandIns standIns) {
        // The same hash VerificationTest expects UserSession to hold after a real verification, so
        // data seeded under it belongs to this user.
        String hash = PhoneAuthService.userHash(REGION, NUMBER);
        // addUser returns the new user's auth token, which the backend later maps back to this
        // hash.
        String token = standIns.backend.addUser(hash, NAME);
        PhoneInfo.INSTANCE.setCountryCode(REGION);
        PhoneInfo.INSTANCE.setPhoneNumber(NUMBER);
        PhoneInfo.INSTANCE.setDisplayName(NAME);
        // Together with the session's hash and token, this flag makes launch end on the main
        // screen instead of sign-up, as StartTest checks.
        Prefs.putBoolean("phone_number_verified", true);
        UserSession.INSTANCE.setUserHashId(hash);
        UserSession.INSTANCE.setAuthToken(token);
        return hash;
    }

    /** Runs the main looper until the condition holds, failing after thirty seconds. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Runs every task already due on the main looper, which is where background work
            // delivers its results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last round
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause gives background threads time to post their results before the next
                // round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity from an intent, as the system would: created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // Only explicit intents work here: an intent without a component makes getComponent
            // return null.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create and resume, and makes the activity visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity the given one asked for, or fails when it asked for none. */
    public static <T extends Activity> T startNext(Activity from) {
        // Robolectric removes the intent it hands back, so two calls return two different started
        // activities.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            // fail throws, so start is never reached with null.
            fail(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    /**
     * Starts the manifest's launcher activity and follows the activities it hands on to while it
     * finishes; returns the one that stays.
     */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // An activity that is finishing has handed on to another one; the loop follows the chain
        // until a screen stays, such as SetupActivity or GarvenoMainActivity.
        while (activity.isFinishing()) {
            activity = startNext(activity);
        }
        return activity;
    }

    /** Drops every EventBus subscriber, so screens of one test never receive another's events. */
    public static void resetEventBus() {
        try {
            // EventBus.getDefault creates a new bus when this static field is null, so clearing it
            // drops every registered subscriber at once.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
