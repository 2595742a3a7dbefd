/*
 * The auth service is primed to refuse the next request, and the profile is submitted. The test
 * waits for the error dialog and checks its message and the tracked VerifyFailure event. The
 * positive button brings back the profile, and a second submit resumes at the code screen. It then
 * primes an answer that asks for a retry and taps resend. While that retry is pending, submitCode
 * runs on a separate thread and must return within two seconds. Finally the issued code is typed
 * in, and the user ends up signed in.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.garveno.client.signup.VerificationFlow;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.Prefs;
import standin.StandIns;

import static com.garveno.client.TestSupport.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A refused code request shows the error; back on the profile, the user tries again and verifies. */
@RunWith(RobolectricTestRunner.class)
public class VerificationFailureTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void refusedRequestShowsTheErrorAndTheUserRetries() throws InterruptedException {
        StandIns standIns = TestSupport.standIns();
        // The refusal primed here is the one later tracked with Type GlobalLimit.
        standIns.auth.answerNext("6");
        Activity setup = VerificationTest.submitProfile();
        // awaitFlow also waits for the flow's pending request to finish, so the dialog comes from
        // the answered request.
        VerificationTest.awaitFlow("the error", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setup.getString(R.string.connection_failure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "YOUR_MIXPANEL_TOKEN").getTrackedEvents()
                .stream().anyMatch(e -> e.name.equals("VerifyFailure") && e.properties.optString("Type").equals("GlobalLimit")));
        // Dismissing the dialog must bring back the profile screen, which the next assertion
        // checks by its phone field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(setup.getMainLooper()).idle();
        assertTrue(setup.findViewById(R.id.talkray_setup_profile_phone_field).isShown());

        // The refused transaction is resumed: its code screen, where a resend asks for the code.
        setup.findViewById(R.id.talkray_setup_profile_done_button).performClick();
        EditText codeField = setup.findViewById(R.id.talkray_setup_verification_code_field);
        VerificationTest.awaitFlow("the code screen", codeField::isShown);
        // The first answer asks for a retry; while the flow waits to retry, a submit is not held up.
        standIns.auth.answerNext("4");
        // The count before the resend lets the wait below tell when the resend reached the
        // service.
        int sent = standIns.auth.requests().size();
        setup.findViewById(R.id.talkray_setup_verification_resend_button).performClick();
        TestSupport.await("the answer to retry", () -> standIns.auth.requests().size() > sent);
        // A separate thread keeps a blocking submitCode from hanging the test. A thread still
        // alive after the two-second join fails the assertion instead.
        Thread submit = new Thread(() -> VerificationFlow.INSTANCE.submitCode("", false));
        submit.start();
        submit.join(2000);
        assertFalse(submit.isAlive());
        // The code exists only once the retried request has been answered.
        VerificationTest.awaitFlow("the code", () -> standIns.auth.lastCode("de", NUMBER) != null);
        codeField.setText(standIns.auth.lastCode("de", NUMBER));
        setup.findViewById(R.id.talkray_setup_verification_submit_button).performClick();
        VerificationTest.awaitFlow("the verification", setup::isFinishing);
        assertTrue(Prefs.isSignedIn());
    }
}
