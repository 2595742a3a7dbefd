package com.garveno.client;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import prefs.Prefs;
import standin.StandIns;

import static com.garveno.client.TestSupport.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The flash call the auth service places is caught as it rings and verifies the number. */
@RunWith(RobolectricTestRunner.class)
public class FlashCallTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void ringingFlashCallVerifiesTheNumber() {
        StandIns standIns = TestSupport.standIns();
        standIns.auth.useFlashCall(true);
        Activity setup = VerificationTest.submitProfile();
        VerificationTest.awaitFlow("the flash-call screen", setup.findViewById(R.id.flash_call_waiting_code_container)::isShown);

        String caller = standIns.auth.lastCaller("de", NUMBER);
        // A ringing state with that caller as the incoming number is the broadcast the waiting
        // screen reacts to.
        setup.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller));
        VerificationTest.awaitFlow("the verification", setup::isFinishing);

        List<JsonObject> requests = standIns.auth.requests();
        JsonObject verify = requests.get(requests.size() - 1);
        assertEquals("SINCH", verify.get("provider").getAsString());
        assertEquals(caller, verify.get("verification_code").getAsString());
        assertTrue(Prefs.isSignedIn());
        // After verifying, the flow signs in and starts the main screen.
        assertEquals(GarvenoMainActivity.class, TestSupport.startNext(setup).getClass());
    }
}
