/*
 * Runs a whole verification against the auth service, with the flow's delays zeroed through
 * noWaits. The run goes: the first code request, a wrong code that sets the field's error, then a
 * resend and a phone call. Those give auth requests 0 to 3, and the test checks the prod tags of
 * the last two. The right code ends setup, and the test checks the session, the stored token, the
 * backup lookup, the name on the server and the order of the tracked events. SmsCodeTest and
 * VerificationFailureTest reuse submitProfile and awaitFlow. awaitFlow reads the flow's private
 * pendingRequest so that no step starts while a request is in flight.
 */
package com.garveno.client;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garveno.client.global.UserSession;
import com.garveno.client.signup.AuthBackupManager;
import com.garveno.client.signup.VerificationFlow;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import prefs.Prefs;
import standin.PhoneAuthService;
import standin.StandIns;
import telephony.PhoneInfo;

import static com.garveno.client.TestSupport.NAME;
import static com.garveno.client.TestSupport.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A valid profile leads to the code screen; the code typed in (after a wrong one, a resend and a call) verifies the number. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void typedCodeVerifiesTheNumber() throws Exception {
        StandIns standIns = TestSupport.standIns();
        PhoneAuthService auth = standIns.auth;
        ReinstallTest.useBouncyCastle();
        // mkdirs returns false when the folder already exists or cannot be made, and the test then
        // fails here.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs());
        noWaits();

        Activity setup = submitProfile();
        EditText codeField = setup.findViewById(R.id.talkray_setup_verification_code_field);
        awaitFlow("the code screen", codeField::isShown);
        JsonObject first = auth.requests().get(0);
        // The transaction id of the first request is the one kept in Prefs as pending.
        assertEquals(Prefs.getString("pending_confirmation_transaction_id", null), first.get("transaction_id").getAsString());

        // "000" is never the issued code, so the submit must fail with the invalid-code error.
        codeField.setText("000");
        setup.findViewById(R.id.talkray_setup_verification_submit_button).performClick();
        awaitFlow("the invalid-code error", () -> codeField.getError() != null);
        assertEquals(setup.getString(R.string.invalid_verification_code), codeField.getError().toString());

        setup.findViewById(R.id.talkray_setup_verification_resend_button).performClick();
        // Requests so far: 0 is the first code request, 1 is the "000" submit, 2 is the resend, so
        // the count is 3.
        awaitFlow("the resent code", () -> auth.requests().size() == 3);
        View callButton = setup.findViewById(R.id.talkray_setup_verification_call_button);
        // The call button shows only after its delay; noWaits set that delay to zero, and
        // awaitFlow moves the clock meanwhile.
        awaitFlow("the call button", callButton::isShown);
        callButton.performClick();
        // The call is request 3, which is why the prod checks below read indexes 2 and 3.
        awaitFlow("the call", () -> auth.requests().size() == 4);
        List<JsonObject> requests = auth.requests();
        assertEquals("2.1", requests.get(2).get("prod").getAsString());
        assertEquals("2.2", requests.get(3).get("prod").getAsString());

        // lastCode gives the most recently issued code, the one that follows the call.
        codeField.setText(auth.lastCode("de", NUMBER));
        setup.findViewById(R.id.talkray_setup_verification_submit_button).performClick();
        awaitFlow("the verification", setup::isFinishing);
        Activity main = TestSupport.startNext(setup);
        assertEquals(GarvenoMainActivity.class, main.getClass());
        String hash = PhoneAuthService.userHash("de", NUMBER);
        assertEquals(hash, UserSession.INSTANCE.getUserHashId());
        // The token in Prefs must map to this user on the backend and also be kept by
        // AuthBackupManager under the full number.
        String token = Prefs.getString("auth_token", null);
        assertEquals(hash, standIns.backend.userForToken(token));
        assertEquals(token, AuthBackupManager.INSTANCE.findAuthToken(PhoneInfo.INSTANCE.getGlobalizedNumber()));
        // The display name reaches the backend in the background after sign-in, so this waits
        // rather than asserting at once.
        TestSupport.await("my name on the server", () -> NAME.equals(standIns.backend.user(hash).displayName));
        List<String> tracked = MixpanelAPI.getInstance(main, "YOUR_MIXPANEL_TOKEN").getTrackedEvents().stream()
                .map(e -> e.name).collect(Collectors.toList());
        // First and last index being equal means VerifyStarted was tracked at most once; the next
        // line rules out that it is missing.
        assertEquals(tracked.lastIndexOf("VerifyStarted"), tracked.indexOf("VerifyStarted"));
        // This fails if PhoneVerified is missing, since indexOf then gives -1.
        assertTrue(tracked.indexOf("VerifyStarted") >= 0 && tracked.indexOf("VerifyStarted") < tracked.indexOf("PhoneVerified"));
    }

    /** Starts the app on a new install and submits the test user's profile (calling code 49). */
    static Activity submitProfile() {
        Activity setup = TestSupport.launch();
        ((EditText) setup.findViewById(R.id.talkray_setup_profile_country_field)).setText("49");
        ((EditText) setup.findViewById(R.id.talkray_setup_profile_phone_field)).setText(NUMBER);
        ((EditText) setup.findViewById(R.id.talkray_setup_profile_displayname_field)).setText(NAME);
        setup.findViewById(R.id.talkray_setup_profile_done_button).performClick();
        return setup;
    }

    /** Sets the flow's resend and call-button delays to nothing, so the test need not wait them out. */
    static void noWaits() throws ReflectiveOperationException {
        // All three are static fields, so set takes null as its target.
        for (String name : new String[] {"smsResendDelayMs", "callResendDelayMs", "codeTimeoutMs"}) {
            Field f = VerificationFlow.class.getDeclaredField(name);
            f.setAccessible(true);
            // set has to unwrap the value to the field's own type, so an int field gets Integer 0
            // and the others Long 0.
            f.set(null, f.getType() == int.class ? (Object) 0 : (Object) 0L);
        }
    }

    /**
     * Runs the main looper, its clock a second on each round (the screens' delayed swaps), until the
     * condition holds and the flow's request is answered: the flow drops a code or resend submitted
     * while one is in flight.
     */
    static void awaitFlow(String what, BooleanSupplier condition) {
        TestSupport.await(what, () -> {
            // Each round moves the looper clock one second ahead and runs the posts that come due,
            // so delayed screen swaps take place without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Field pending = VerificationFlow.class.getDeclaredField("pendingRequest");
                pending.setAccessible(true);
                Future<?> request = (Future<?>) pending.get(VerificationFlow.INSTANCE);
                // A null request means none has started yet. The condition is read first, then
                // whether the request has finished.
                return condition.getAsBoolean() && (request == null || request.isDone());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
