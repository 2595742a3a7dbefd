/*
 * Specializes SmsReceiverBase for data SMS: it accepts the data-SMS action and turns each
 * message's raw user data into uppercase text for code matching.
 */
package com.garveno.client.signup;

import android.telephony.SmsMessage;

import java.nio.charset.Charset;
import java.util.Locale;

public final class DataSmsReceiver extends SmsReceiverBase {

    public DataSmsReceiver(SmsCodeListener listener) {
        super(listener);
    }

    @Override
    protected String getIntentAction() {
        return "android.intent.action.DATA_SMS_RECEIVED";
    }

    @Override
    protected String extractMessageBody(SmsMessage sms) {
        byte[] msgBytes = sms.getUserData();
        // Locale.ENGLISH keeps uppercasing the same on every device, which the uppercase-only
        // matching in SmsReceiverBase needs.
        return (new String(msgBytes, Charset.forName("UTF-8"))).toUpperCase(Locale.ENGLISH);
    }
}
