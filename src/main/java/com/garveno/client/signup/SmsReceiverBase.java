/*
 * Holds the logic shared by SMS broadcast receivers. Subclasses name the action to accept and say
 * how to turn a message into text. This class splits the broadcast into messages, keeps those
 * whose text contains the app's name, and reports every run of three or more capitals or digits to
 * the listener. Text must already be uppercase by then, because both the name check and the
 * pattern match only capitals.
 */
package com.garveno.client.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SmsReceiverBase extends BroadcastReceiver
{
    /**
     * The name itself also matches: "GARVENO ABC12" reports both "GARVENO" and "ABC12", so the
     * listener must ignore candidates it does not expect.
     */
    private static final Pattern codePattern = Pattern.compile("[0-9A-Z][0-9A-Z][0-9A-Z]+");
    /**
     * One matcher is shared by all subclasses and instances and reset for each message.
     */
    private static final Matcher codeMatcher = codePattern.matcher("");

    private final SmsCodeListener listener;

    public SmsReceiverBase(SmsCodeListener listener)
    {
        this.listener = listener;
    }

    /**
     * The action an incoming broadcast must carry for its messages to be examined.
     */
    protected abstract String getIntentAction();

    /**
     * Must return uppercase text for the name check and the pattern to match.
     */
    protected abstract String extractMessageBody(SmsMessage sms);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("onReceive action: ").append(intent.getAction());

        if (intent.getAction().equals(getIntentAction()))
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                try
                {
                    Object[] pdus = (Object[]) extras.get("pdus");
                    if (pdus != null)
                    {
                        for (Object pdu : pdus)
                        {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);

                            String smsBody = extractMessageBody(sms);

                            String sender = sms.getOriginatingAddress();
                            if (smsBody.contains("GARVENO"))
                            {
                                codeMatcher.reset(smsBody);
                                // Reports every match in the body, not just the first.
                                while (codeMatcher.find())
                                {
                                    listener.onCodeReceived(codeMatcher.group(0), sender);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Exception smsReceiver").append(e);
                    e.printStackTrace();
                }
            }
        }
    }
}
