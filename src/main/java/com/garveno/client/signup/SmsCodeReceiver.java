/*
 * Handles text SMS broadcasts. For each message whose uppercased body contains the app's name, it
 * passes the first run of three or more digits and the sender to the listener. Unlike
 * SmsReceiverBase, it matches digits only and reports at most one code per message.
 */
package com.garveno.client.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS messages, searching for user's login code.
 *
 */
public final class SmsCodeReceiver extends BroadcastReceiver
{
    /**
     * Matches three or more consecutive digits: "GARVENO CODE 48213" gives "48213", while "AB12"
     * gives nothing.
     */
    private static Pattern digitPattern = Pattern.compile("[0-9][0-9][0-9]+");
    /**
     * A single static matcher is shared by all instances and reset for each message, not allocated
     * again.
     */
    private static Matcher digitMatcher = digitPattern.matcher("");

    SmsCodeListener listener;

    public SmsCodeReceiver(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        StringBuilder sb = new StringBuilder();
        sb.append("onReceive action: ").append(intent.getAction());
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    // Each entry in "pdus" is one message part, and each part is checked on its
                    // own.
                    Object[] pdus = (Object[]) extras.get("pdus");
                    if (pdus != null) {
                        for (Object pdu : pdus) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);

                            // Uppercasing with an English locale makes the name check below ignore
                            // the original case.
                            String smsBody = sms.getDisplayMessageBody().toUpperCase(Locale.ENGLISH);
                            String sender = sms.getOriginatingAddress();
                            if (smsBody.contains("GARVENO")) {
                                digitMatcher.reset(smsBody);
                                if (digitMatcher.find()) {
                                    listener.onCodeReceived(digitMatcher.group(0), sender);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // An exception in any part stops processing of the remaining parts of this
                    // broadcast.
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Exception smsReceiver").append(e);
                    e.printStackTrace();
                }
            }
        }
    }
}
