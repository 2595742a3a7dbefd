/*
 * Brings sign-up to the code screen through VerificationTest.submitProfile. It then sends the app
 * an SMS-received broadcast whose PDU, from smsDeliverPdu, carries the text the auth service sends
 * for the test number. The app's receiver reads the code, fills the field and submits it; the test
 * waits for the setup activity to finish. It then checks the field, the last auth request, the
 * next screen and the stored sign-in state.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import prefs.Prefs;
import standin.PhoneAuthService;
import standin.StandIns;

import static com.garveno.client.TestSupport.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An incoming SMS carrying the code fills it in and verifies the number. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void smsCodeIsReadAndSubmitted() {
        StandIns standIns = TestSupport.standIns();
        Activity setup = VerificationTest.submitProfile();
        EditText codeField = setup.findViewById(R.id.talkray_setup_verification_code_field);
        VerificationTest.awaitFlow("the code screen", codeField::isShown);

        // The code the auth service issued for this number; the field, the last request and this
        // value must all match.
        String code = standIns.auth.lastCode("de", NUMBER);
        // "pdus", an array of raw PDUs, and "format" are the extras the platform reads to rebuild
        // SMS messages from this broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsDeliverPdu("+15550100", standIns.auth.smsText("de", NUMBER))})
                .putExtra("format", "3gpp");
        // The telephony service sends it ordered, holding BROADCAST_SMS (which Robolectric matches
        // against the permission the receiver was registered with).
        setup.sendOrderedBroadcast(sms, "android.permission.BROADCAST_SMS");
        // The setup activity finishing is the sign that verification succeeded.
        VerificationTest.awaitFlow("the verification", setup::isFinishing);
        assertEquals(code, codeField.getText().toString());
        List<JsonObject> requests = standIns.auth.requests();
        // The last request, not the first, is the one that carried the submitted code.
        assertEquals(code, requests.get(requests.size() - 1).get("verification_code").getAsString());
        assertEquals(GarvenoMainActivity.class, TestSupport.startNext(setup).getClass());
        // The stored hash is derived from region and number, the same way as in
        // TestSupport.signIn.
        assertEquals(PhoneAuthService.userHash("de", NUMBER), Prefs.getString("user_hash_id", null));
        assertTrue(Prefs.isSignedIn());
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an international number, its text in UCS-2. */
    static byte[] smsDeliverPdu(String from, String text) {
        // Precondition: from starts with '+' and the rest are decimal digits; other characters
        // make parseInt below throw.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.substring(1);
        pdu.write(0);    // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: "15550100" gives 8.
        pdu.write(digits.length());
        pdu.write(0x91); // international number, semi-octets swapped
        // An odd digit count gets an F filler, so every byte has two digits.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written with its digits swapped: "15550100" becomes the bytes 0x51,
            // 0x55, 0x10, 0x00.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0);    // protocol identifier
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x52, 0x10, 0x01, 0x21, 0x43, 0x65, 0x00}); // time stamp
        // UTF-16BE gives two bytes per character, which is UCS-2 for characters in the Basic
        // Multilingual Plane.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // In UCS-2 the length is in bytes, and write keeps only its low 8 bits, so the text must
        // stay under 128 characters.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
