/*
 * Verifies the phone number by sending a data SMS with a code derived from the number to that same
 * number on port 6754, then waiting up to ten seconds for it to come back. startVerification
 * computes the code and the address, registers a DataSmsReceiver for the port, schedules a timeout
 * and sends. onCodeReceived accepts only the exact code from the destination address; that
 * finishes the run and reports success, while the timeout reports failure. The state moves from
 * NOT_STARTED to RUNNING to FINISHED. The callback is held weakly, so a caller that is gone is
 * simply not notified.
 */
package com.garveno.client.signup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;

import hash.HashUtils;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;
import telephony.PhoneInfo;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public enum SmsVerifier implements SmsCodeListener {

    INSTANCE;

    enum VerificationState {
        NOT_STARTED,
        RUNNING,
        FINISHED
    }

    /**
     * volatile because the timeout thread and the receiver callback both read it.
     */
    private volatile VerificationState state = VerificationState.NOT_STARTED;
    private String expectedCode = null;
    private String destinationAddress = null;
    /**
     * Starts empty, so nothing is notified before startVerification sets a callback.
     */
    private WeakReference<VerificationCallback> callback = new WeakReference<VerificationCallback>(null);
    private SmsReceiverBase receiver;
    private final SmsManager smsManager = SmsManager.getDefault();
    /**
     * A single thread runs the timeout tasks; destroy shuts it down for good.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> timeoutFuture = null;

    public void startVerification(VerificationCallback callback) {
        String countryCode = PhoneInfo.INSTANCE.getCountryCode();
        String phoneNumber = PhoneInfo.INSTANCE.getPhoneNumber();

        Context context = GarvenoApplication.getContext();

        this.callback = new WeakReference<VerificationCallback>(callback);
        this.expectedCode = computeExpectedCode(countryCode, phoneNumber);
        this.destinationAddress = getDestinationAddress(countryCode, phoneNumber);
        // The message text must contain the app's name and the code for SmsReceiverBase to report
        // the code when it comes back.
        final String message = context.getString(R.string.loopback_sms_msg, expectedCode);
        final Intent sentIntent = new Intent("com.garveno.smsSentStatus");
        sentIntent.putExtra("verification_code_extra", expectedCode);
        final PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
        // State turns RUNNING before sending, because onCodeReceived ignores codes arriving in any
        // other state.
        this.state = VerificationState.RUNNING;
        // Without a calling code there is no address to send to, so the check times out at once.
        if (destinationAddress == null) {
            // Reports the timeout at once, without sending; the callback hears it synchronously.
            onTimedOut();
            return;
        }
        sendCodeSms(message, sentPI);
    }

    private void sendCodeSms(String message, PendingIntent sentPI) {
        // The receiver and the timeout are set up before sending, so a fast reply is not missed.
        registerSmsReceiver();
        scheduleTimeout();
        // Port 6754 must match the port in registerSmsReceiver's filter; a null service centre
        // uses the default.
        smsManager.sendDataMessage(destinationAddress, null, (short) 6754, message.getBytes(Charset.forName("UTF-8")), sentPI, null);
    }

    private void scheduleTimeout() {
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the same monitor as onCodeReceived, so a match and a timeout cannot both
                // finish the run; the state check stops a timeout from firing after success.
                synchronized (SmsVerifier.this) {
                    if (state == VerificationState.RUNNING)
                        onTimedOut();
                }
            }
        };

        // 10 × 1000 ms gives the ten-second window.
        timeoutFuture = scheduler.schedule(timeoutRunnable, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Called while the onCodeReceived lock is held.
     */
    private void onCodeMatched() {
        state = VerificationState.FINISHED;

        if (timeoutFuture != null) {
            // Cancelling with interruption stops a pending timeout from running.
            timeoutFuture.cancel(true);
        }
        timeoutFuture = null;
        unregisterSmsReceiver();

        VerificationCallback cb = callback.get();
        if (cb != null) {
            cb.onVerificationSucceeded(true);
        }
    }

    /**
     * Reached from the timeout task or directly from startVerification when there is no
     * destination address.
     */
    private void onTimedOut() {
        state = VerificationState.FINISHED;

        timeoutFuture = null;
        unregisterSmsReceiver();

        VerificationCallback cb = callback.get();
        if (cb != null) {
            cb.onVerificationTimedOut(true);
        }
    }

    /**
     * Builds "+" + calling code + national number; calling code 1 with number 5550100 gives
     * "+15550100". A calling code of 0 means the country is unknown, and the result is null.
     */
    private String getDestinationAddress(String countryCode, String phoneNumber) {
        String destination = null;

        int callingCode = CountryPickerFragment.CountryCode.getCodeFromName(countryCode.toUpperCase());
        if (callingCode != 0) {
            destination = String.format(Locale.ENGLISH, "+%d%s", callingCode, phoneNumber);
        }

        return destination;
    }

    private void registerSmsReceiver() {
        Context context = GarvenoApplication.getContext();
        // Drops any earlier receiver first, so at most one is registered from here.
        unregisterSmsReceiver();
        receiver = new DataSmsReceiver(this);

        // Any host, but only the verification port.
        final String authority = "*";
        final String port = "6754";

        final String action = "android.intent.action.DATA_SMS_RECEIVED";

        final IntentFilter filter = new IntentFilter(action);
        // High priority so this receiver sees the data SMS before lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addDataScheme("sms");
        filter.addDataAuthority(authority, port);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterSmsReceiver() {
        if (receiver != null) {
            Context context = GarvenoApplication.getContext();
            try {
                // Unregistering a receiver that is no longer registered throws, and that is
                // ignored, so this can be called repeatedly.
                context.unregisterReceiver(receiver);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Performs a one-way hash of string formed by phone number plus a fixed string, and converts the
     * result to uppercase alpha-numeric, removing dashes and other special characters, keeping the first five characters.
     *
     * @param countryCode   country code
     * @param nationalNumber   User's phone number
     * @return secret five-character code
     */
    public static String computeExpectedCode(String countryCode, String nationalNumber) {
        String result = "";

        PhoneNumber number;
        try {
            number = PhoneNumberUtils.parse(countryCode, nationalNumber);
        }
        catch (PhoneNumberUtils.InvalidPhoneNumberException ex) {
            return result;
        }

        // Same derivation as SmsCodeLookup.computeInboxCode, but with a different fixed suffix.
        String digits = String.format("%s%s", number.toString(), "LOOPBACK_CODE_SALT_PLACEHOLDER");
        String raw = HashUtils.md5Hex(digits).toUpperCase().replaceAll("[^A-Z0-9]", "");
        // Padding only applies when fewer than five characters remain: "AB" becomes "AB0000",
        // giving "AB000".
        if (raw.length() < 5) {
            raw = String.format("%s%s", raw, "0000");
        }

        result = raw.substring(0, 5);
        return result;
    }

    @Override
    public synchronized void onCodeReceived(String code, String sender) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("notifyReceivedCode: ").append(code);
        sb.append(" intended: ").append(expectedCode);
        sb.append(" from: ").append(sender);

        // local copies in case the fields change while this runs
        String destination = destinationAddress;
        String expected = expectedCode;

        // Codes arriving outside a running check are ignored, such as later duplicates after
        // success.
        if (state != VerificationState.RUNNING)
            return;

        // only a data SMS coming back from the user's own number counts
        if (destination == null || sender == null || !destination.equals(sender))
            return;

        // and only if it carries the code that was sent
        if (expected == null || expected.isEmpty() || code == null || !expected.equals(code))
            return;

        // Reached only for a running check, with a sender exactly equal to the destination string
        // and the exact expected code; "15550100" without the "+" does not match "+15550100".
        onCodeMatched();
    }

    /**
     * After this the singleton cannot schedule new timeouts, and any previous callback is
     * released.
     */
    public void destroy() {
        unregisterSmsReceiver();
        scheduler.shutdownNow();
        timeoutFuture = null;
        callback.clear();
        receiver = null;
    }
}
