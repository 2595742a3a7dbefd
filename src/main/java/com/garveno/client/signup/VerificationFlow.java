/*
 * Runs phone-number verification for signup as a state machine held in one enum constant. Entry
 * points such as startVerification, the resend methods and submitCode build a JSON body and pass
 * it to submitRequest. submitRequest runs an AuthRequestTask on a one-thread executor; the task
 * posts to the auth endpoint and, under the enum's monitor, turns the reply into state changes and
 * listener callbacks. The SMS receiver, the loopback SMS verifier and the flash-call detector call
 * back into the same object, which then sends follow-up requests. Transaction data, provider and
 * counters live in preferences, so a later run can resume a pending flow; finishVerification
 * clears them and then calls destroy.
 */
package com.garveno.client.signup;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;

import flashcall.CliFilter;
import flashcall.FlashCallDetector;
import flashcall.FlashCallListener;
import hash.HashUtils;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils.InvalidPhoneNumberException;
import prefs.Prefs;
import executor.BackgroundExecutor;
import telephony.PhoneInfo;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being an enum singleton, every synchronized method locks INSTANCE, and the request task locks
 * the same object when it handles a reply.
 */
public enum VerificationFlow implements SmsCodeListener, VerificationCallback, FlashCallListener {
    INSTANCE;

    /**
     * Minimum gap between call-code requests: 60 s, measured from callRequestTime.
     */
    private static int callResendDelayMs = 60000;
    /**
     * Minimum gap between SMS resends in resendSms: 30 s, measured from smsRequestTime.
     */
    private static int smsResendDelayMs = 30000;
    /**
     * Delay after a code is sent before the listener gets onCallAvailable: 100 s.
     */
    private static long codeTimeoutMs = 100000;
    /**
     * Delay after a fresh flash-call match starts before onFlashCallRetryAvailable: 60 s.
     */
    private static long flashCallTimeoutMs = 60000;
    private SignupCallbacks listener;
    /**
     * Future of the last submitted request. Null or done means nothing is in flight, and several
     * entry points send nothing unless that holds.
     */
    private Future pendingRequest;
    private SharedPreferences preferences = Prefs.getPreferences();
    /**
     * Epoch milliseconds of the last SMS request that was actually submitted. Zero after
     * cancelVerification, so the 30 s resend check passes at once.
     */
    private long smsRequestTime = 0;
    /**
     * Set on the first code request of a flow and on each call resend. Zero after
     * cancelVerification, so a call resend is allowed at once.
     */
    private long callRequestTime = 0;
    /**
     * Gate in requestSmsCode. Once true, later SMS requests are not submitted until a resend path,
     * resetRetry, cancelVerification or the loopback branch clears it.
     */
    private volatile boolean smsRequestSent = false;
    private boolean callRequested = false;
    /**
     * Once true, onCodeSent neither schedules another timer nor notifies the listener.
     * cancelVerification sets it when it resumes a pending transaction.
     */
    public boolean codeTimerFired = false;
    /**
     * Same role as codeTimerFired, for scheduleFlashCall.
     */
    public boolean flashCallTimerFired = false;
    /**
     * Network retries counted by canRetry. waitForCode, waitForFlashCall and resetRetry reset it.
     */
    private volatile int retryCount = 0;
    /**
     * Whether the code came in without typing. It is only reported in the success analytics.
     */
    private volatile boolean readSmsAutomatically = false;
    /**
     * Registered when a code is sent with a timer and unregistered on success. destroy sets it to
     * null.
     */
    private SmsCodeReceiver smsReceiver = new SmsCodeReceiver(this);
    /**
     * Volatile so getState can read it without taking the lock.
     */
    private volatile AuthState state = AuthState.NotStarted;
    /**
     * One thread, so requests run one at a time in submission order, and a retry loop holds the
     * thread until it ends.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * True when cancelVerification resumed a pending transaction; reported in the success
     * analytics.
     */
    private boolean resumedPending = false;
    /**
     * Set by resetRetry and consumed by requestVerificationCode, so "verify started" is logged
     * once per reset.
     */
    private volatile boolean logPending = false;

    /**
     * Failure causes. getName gives the string sent to analytics, which equals the constant's
     * name.
     */
    public enum FailureReason {
        Expired("Expired"),
        MaxAttempts("MaxAttempts"),
        ServerReject("ServerReject"),
        ServerNoResponse("ServerNoResponse"),
        BadResponse("BadResponse"),
        GlobalLimit("GlobalLimit"),
        ServerFailure("ServerFailure");

        private String name;

        private FailureReason(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Success causes. Besides the final outcome, a reason also goes into provider requests built
     * by buildProviderJson.
     */
    public enum SuccessReason {
        SimNumberOk("SimNumberOk"),
        AutoProfile("AutoProfile"),
        NumVerifiedOk("NumVerifiedOk"),
        GateOpen("GateOpen"),
        SmsOrCall("SmsOrCall"),
        FreePass("FreePass"),
        SelfSMS("SelfSMS"),
        SelfSMSFailed("SelfSMSFailed"),
        InviteSMS("InviteSMS"),
        ReinstallBackup("ReinstallBackup"),
        FlashCall("FlashCall");

        private String name;

        private SuccessReason(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Success paths save transactionId as the pending transaction.
     */
    private final class AuthRequestTask implements Runnable {
        /**
         * Id sent with this request. It is also used when a JSON reply carries no transaction_id
         * of its own.
         */
        private String transactionId;
        private String requestBody;

        public AuthRequestTask(String transactionId, String requestBody) {
            this.transactionId = transactionId;
            this.requestBody = requestBody;
        }

        /**
         * Blocks the executor thread until Ion completes the POST and returns the body text. It
         * returns null when there is no response, the call fails or the thread is interrupted;
         * attemptRequest treats all of these as "no response". A system property can override the
         * endpoint.
         */
        protected String requestServer(String requestBody) {
            Future future = Ion.with(GarvenoApplication.getContext()).load(System.getProperty("garveno.auth.url", "https://auth.photo-signup.example/PhoneNumberAuthen")).setHeader("Content-Type", "application/json").setHeader("Accept", "application/json").setStringBody(requestBody).asString().withResponse();
            try {
                String resultText;
                String countryCode;
                Response result = (Response) future.get();
                // The HTTP status is recorded with the SIM country only when headers exist, so a
                // failed call is not counted.
                if (!(result == null || result.getHeaders() == null)) {
                    countryCode = PhoneInfo.INSTANCE.getCountryCode();
                    AnalyticsTracker.INSTANCE.trackPAResponse(result.getHeaders().code(), countryCode);
                }
                if (result != null) {
                    resultText = (String) result.getResult();
                } else {
                    resultText = null;
                }
                return resultText;
            } catch (InterruptedException e) {
                e.getMessage();
                // Kept, so that a cancelled request also skips its retry.
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                e.getMessage();
                return null;
            }
        }

        @Override
        public void run() {
            attemptRequest();
        }

        // The server answers with a single status digit or with a JSON object.
        private void attemptRequest() {
            // Defaults to true. Only a non-null reply refreshes it from hasAttemptsLeft, and only
            // the "7" branch reads it.
            boolean retryable = true;
            // Decided under the lock but acted on after leaving it, so the 5 s pause never blocks
            // other callers.
            boolean retry = false;
            // The request and the pause before a retry run outside the lock. The response is
            // handled under the same monitor as the synchronized methods, because an enum constant
            // is its own lock. Response handling therefore never interleaves with user calls such
            // as submitCode or cancelVerification, and those calls never wait for the network.
            String responseText = requestServer(this.requestBody);
            synchronized (VerificationFlow.INSTANCE) {
                // A null listener, for example after destroy, makes the whole reply be ignored,
                // and no retry is scheduled either.
                if (VerificationFlow.this.listener != null) {
                    String provider;
                    if (responseText != null) {
                        retryable = PendingTransaction.hasAttemptsLeft();
                    }
                    // No reply at all. canRetry allows four retries, so with a fresh counter at
                    // most five requests go out. After that the flow falls back to the code or
                    // flash-call wait, or fails with ServerNoResponse when neither is active.
                    if (responseText == null) {
                        if (VerificationFlow.this.canRetry()) {
                            retry = true;
                        } else if (VerificationFlow.this.state == AuthState.WaitingValidation) {
                            VerificationFlow.this.waitForCode();
                        } else if (VerificationFlow.this.state == AuthState.WaitingFlashCall) {
                            VerificationFlow.this.waitForFlashCall();
                        } else {
                            VerificationFlow.this.failVerification(FailureReason.ServerNoResponse);
                        }
                    } else if ("0".equals(responseText)) {
                        if (VerificationFlow.this.state == AuthState.WaitingPA) {
                            VerificationFlow.this.failVerification(FailureReason.ServerReject);
                        } else {
                            VerificationFlow.this.failVerification(FailureReason.ServerReject);
                        }
                    } else if ("1".equals(responseText)) {
                        // A "1" reply completes verification at once as FreePass.
                        VerificationFlow.this.finishVerification(SuccessReason.FreePass);
                    } else if ("2".equals(responseText)) {
                        // A "2" reply only notifies the listener and leaves the state unchanged.
                        VerificationFlow.this.listener.onUnsupportedCountry();
                    } else if ("3".equals(responseText)) {
                        // A "3" reply is handled as "code sent": it saves this request's id,
                        // registers the receiver and starts the call timer.
                        VerificationFlow.this.onCodeSent(this.transactionId, true);
                    } else if ("4".equals(responseText)) {
                        // Same retry ladder as a missing reply, but the final failure is
                        // ServerFailure.
                        if (VerificationFlow.this.canRetry()) {
                            retry = true;
                        } else if (VerificationFlow.this.state == AuthState.WaitingValidation) {
                            VerificationFlow.this.waitForCode();
                        } else if (VerificationFlow.this.state == AuthState.WaitingFlashCall) {
                            VerificationFlow.this.waitForFlashCall();
                        } else {
                            VerificationFlow.this.failVerification(FailureReason.ServerFailure);
                        }
                    } else if ("5".equals(responseText)) {
                    } else {
                        if ("6".equals(responseText)) {
                            VerificationFlow.this.failVerification(FailureReason.GlobalLimit);
                        } else if ("7".equals(responseText)) {
                            // A "7" reply means a wrong code. retryable decides between asking
                            // again and failing with MaxAttempts.
                            VerificationFlow.this.handleRetryFailure(retryable);
                        } else {
                            // Any other reply is parsed as JSON. The listener hears
                            // onServerResponse before parsing, so it fires even when parsing then
                            // fails with BadResponse.
                            VerificationFlow.this.listener.onServerResponse();
                            if (VerificationFlow.this.callRequested) {
                                VerificationFlow.this.callRequested = false;
                            }
                            String serverTransactionId = null;
                            try {
                                JSONObject jsonResponse = new JSONObject(responseText);
                                try {
                                    // The provider is stored or removed on every JSON reply,
                                    // because resend analytics, submitCode and resumes read the
                                    // stored value later.
                                    if (jsonResponse.has("provider")) {
                                        provider = (String) jsonResponse.get("provider");
                                        Prefs.putString("sms_auth_provider", provider);
                                    } else {
                                        Prefs.remove("sms_auth_provider");
                                        provider = null;
                                    }
                                } catch (JSONException e) {
                                    provider = null;
                                }
                                String authCode;
                                try {
                                    if (jsonResponse.has("auth_code")) {
                                        authCode = (String) jsonResponse.get("auth_code");
                                    } else {
                                        authCode = null;
                                    }
                                } catch (JSONException e) {
                                    authCode = null;
                                }
                                String status;
                                try {
                                    if (jsonResponse.has("status")) {
                                        status = (String) jsonResponse.get("status");
                                    } else {
                                        status = null;
                                    }
                                } catch (JSONException e) {
                                    status = null;
                                }
                                String cliFilter;
                                // An auth_code means success. The token goes to the session first.
                                // The reason then comes from the current state, next from the
                                // provider value, and falls back to FreePass for an unknown or
                                // absent provider.
                                if (authCode != null) {
                                    UserSession.INSTANCE.setAuthToken(authCode);
                                    if (VerificationFlow.this.state.equals(AuthState.WaitingValidation)) {
                                        VerificationFlow.this.finishVerification(SuccessReason.SmsOrCall);
                                    } else if (VerificationFlow.this.state.equals(AuthState.WaitingFlashCall)) {
                                        VerificationFlow.this.finishVerification(SuccessReason.FlashCall);
                                    } else if (provider != null) {
                                        if (provider.equals("sim")) {
                                            VerificationFlow.this.finishVerification(SuccessReason.SimNumberOk);
                                        } else if (provider.equals("invite")) {
                                            VerificationFlow.this.finishVerification(SuccessReason.InviteSMS);
                                        } else if (provider.equals("loopback")) {
                                            VerificationFlow.this.finishVerification(SuccessReason.SelfSMS);
                                        } else if (provider.equals("file")) {
                                            VerificationFlow.this.finishVerification(SuccessReason.ReinstallBackup);
                                        } else {
                                            VerificationFlow.this.finishVerification(SuccessReason.FreePass);
                                        }
                                    } else {
                                        VerificationFlow.this.finishVerification(SuccessReason.FreePass);
                                    }
                                } else if (status == null || !status.equals("wait")) {
                                    // Outside the code phase. In WaitingFlashCall,
                                    // scheduleFlashCall only sets state and notifies, with no
                                    // timer. A loopback provider starts the self-SMS verifier.
                                    // Other providers start the SMS wait with a timer, except the
                                    // flash-call provider, which starts a fresh match with the
                                    // caller filter from the reply.
                                    if (!(VerificationFlow.this.state.equals(AuthState.WaitingValidation) || VerificationFlow.this.state.equals(AuthState.WaitingCode))) {
                                        if (VerificationFlow.this.state.equals(AuthState.WaitingFlashCall)) {
                                            VerificationFlow.this.scheduleFlashCall(this.transactionId, false, false);
                                        } else if (provider != null && provider.equals("loopback")) {
                                            // Cleared so that a later SMS request after the
                                            // loopback attempt is not blocked by the gate.
                                            VerificationFlow.this.smsRequestSent = false;
                                            PendingTransaction.saveTransactionId(this.transactionId);
                                            // Its outcome comes back through
                                            // onVerificationSucceeded or onVerificationTimedOut,
                                            // and both act only in WaitingPA.
                                            SmsVerifier.INSTANCE.startVerification(VerificationFlow.this);
                                        } else if (provider == null || !provider.equals("SINCH")) {
                                            VerificationFlow.this.onCodeSent(this.transactionId, true);
                                            AnalyticsTracker.INSTANCE.trackVerifyStepOne("v8", provider);
                                        } else {
                                            cliFilter = SignupRequests.getCliFilter(jsonResponse);
                                            VerificationFlow.this.startFlashCallMatch(this.transactionId, cliFilter, false);
                                            AnalyticsTracker.INSTANCE.trackVerifyStepOne("v8", provider);
                                        }
                                    } else {
                                        // Already waiting for or checking a code, so only the
                                        // state returns to WaitingCode and the listener hears
                                        // onAwaitingCode. No timer is started and nothing is
                                        // saved.
                                        VerificationFlow.this.onCodeSent(this.transactionId, false);
                                    }
                                } else if (jsonResponse.has("transaction_id")) {
                                    try {
                                        serverTransactionId = (String) jsonResponse.get("transaction_id");
                                    } catch (JSONException e) {
                                    }
                                    if (serverTransactionId == null) {
                                        serverTransactionId = this.transactionId;
                                    }
                                    if (provider == null || !provider.equals("SINCH")) {
                                        VerificationFlow.this.onCodeSent(serverTransactionId, true);
                                    } else {
                                        cliFilter = SignupRequests.getCliFilter(jsonResponse);
                                        VerificationFlow.this.startFlashCallMatch(this.transactionId, cliFilter, true);
                                    }
                                } else {
                                    // With the key absent, get throws, the id stays null, and the
                                    // fallback below picks this request's id.
                                    try {
                                        serverTransactionId = (String) jsonResponse.get("transaction_id");
                                    } catch (JSONException e) {
                                    }
                                    if (serverTransactionId == null) {
                                        serverTransactionId = this.transactionId;
                                    }
                                    if (provider == null || !provider.equals("SINCH")) {
                                        VerificationFlow.this.onCodeSent(serverTransactionId, true);
                                    } else {
                                        cliFilter = SignupRequests.getCliFilter(jsonResponse);
                                        VerificationFlow.this.startFlashCallMatch(this.transactionId, cliFilter, true);
                                    }
                                }
                            } catch (JSONException e) {
                                VerificationFlow.this.failVerification(FailureReason.BadResponse);
                            }
                        }
                    }
                }
            }
            // The pause and the recursive retry run on the same executor thread, so pendingRequest
            // stays not-done during the whole chain. Interrupting the thread ends the chain, and
            // canRetry bounds the recursion.
            if (retry) {
                try {
                    Thread.sleep(5000);
                    attemptRequest();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Phases of the flow. WaitingPA lasts from startVerification until the first reply moves it
     * on, and Completed makes submitRequest refuse new work.
     */
    public enum AuthState {
        NotStarted,
        WaitingPA,
        WaitingFlashCall,
        WaitingCode,
        WaitingSelfVerUserAccept,
        WaitingValidation,
        Completed,
        Failed
    }

    // Unless forced, a still pending transaction is resumed instead of dropped.
    public synchronized void cancelVerification(boolean keepState) {
        this.state = AuthState.Failed;
        this.resumedPending = false;
        if (!keepState && PendingTransaction.hasPending()) {
            String provider = Prefs.getString("sms_auth_provider", null);
            if (provider == null || !provider.equals("SINCH")) {
                this.state = AuthState.WaitingCode;
            } else {
                startFlashCallMatch(PendingTransaction.getTransactionId(false, false), null, true);
            }
            this.codeTimerFired = true;
            this.flashCallTimerFired = true;
            this.resumedPending = true;
        }
        if (!keepState && this.pendingRequest != null) {
            this.pendingRequest.cancel(true);
        }
        FlashCallDetector.INSTANCE.destroy();
        this.smsRequestTime = 0;
        this.callRequestTime = 0;
        this.smsRequestSent = false;
        this.callRequested = false;
        this.readSmsAutomatically = false;
        this.pendingRequest = null;
    }

    public synchronized void setListener(SignupCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Resumes only when the stored pending country and number both equal the arguments. Otherwise,
     * or with nothing pending, the state becomes NotStarted. Both arguments must be non-null.
     */
    public synchronized void resumePending(String newCountry, String newPhoneNumber) {
        if (PendingTransaction.hasPending()) {
            String phoneNum = this.preferences.getString("pending_transaction_phone_num", null);
            String country = this.preferences.getString("pending_transaction_country", null);
            if (newCountry.equals(country) && newPhoneNumber.equals(phoneNum)) {
                String provider = Prefs.getString("sms_auth_provider", null);
                if (provider == null || !provider.equals("SINCH")) {
                    this.state = AuthState.WaitingCode;
                } else {
                    startFlashCallMatch(PendingTransaction.getTransactionId(false, false), null, true);
                }
            } else {
                this.state = AuthState.NotStarted;
            }
        } else {
            this.state = AuthState.NotStarted;
        }
    }

    /**
     * With a request still in flight the flow is ended and reported failed. Otherwise the checks
     * run in this order: a reinstall backup token for this number, then SIM data equal to the
     * guessed number and region, then an invite code found in the inbox, and last the normal SMS
     * request. The first one that applies decides.
     */
    public synchronized void startVerification() {
        if (this.pendingRequest == null || this.pendingRequest.isDone()) {
            boolean codeReceived;
            this.state = AuthState.WaitingPA;
            this.codeTimerFired = false;
            this.flashCallTimerFired = false;
            // Stored once per flow; finishVerification turns it into the profile duration for
            // analytics.
            if (Prefs.getLong("first_profile_done_time", 0) == 0) {
                Prefs.putLong("first_profile_done_time", System.currentTimeMillis());
            }
            String countryCode = PhoneInfo.INSTANCE.getCountryCode();
            String phoneNumber = PhoneInfo.INSTANCE.getPhoneNumber();
            String guessedPhone = this.preferences.getString("guessed_phone_number", null);
            String guessedCountry = this.preferences.getString("guessed_region_code", null);
            try {
                codeReceived = SmsCodeLookup.INSTANCE.isCodeInInbox(PhoneInfo.INSTANCE.getGlobalizedNumber());
            } catch (InvalidPhoneNumberException e) {
                codeReceived = false;
            }
            try {
                PhoneNumber number = PhoneInfo.INSTANCE.getGlobalizedNumber();
                String token = AuthBackupManager.INSTANCE.findAuthToken(number);
                if (token != null) {
                    requestReinstallBackup(token);
                    return;
                }
            } catch (InvalidPhoneNumberException e) {
            }
            if (countryCode.equals(guessedCountry) && phoneNumber.equals(guessedPhone)) {
                requestCodeWithReason(SuccessReason.SimNumberOk);
            } else if (codeReceived) {
                requestCodeWithReason(SuccessReason.InviteSMS);
            } else {
                requestVerificationCode(countryCode, phoneNumber);
            }
        } else {
            cancelVerification(true);
            this.listener.onVerificationFailed();
        }
    }

    /**
     * Sets callRequestTime on the first request only, so the first call resend opens 60 s after
     * the initial SMS request. getTransactionId gets true as its second flag only when a stored
     * number or country differs from the new pair. The new pair is stored before the SMS request
     * goes out.
     */
    private synchronized void requestVerificationCode(String newCountry, String newPhoneNumber) {
        if (this.callRequestTime == 0) {
            this.callRequestTime = new Date().getTime();
        }
        String phoneNum = this.preferences.getString("pending_transaction_phone_num", null);
        String country = this.preferences.getString("pending_transaction_country", null);
        String transactionId;
        if (phoneNum == null || country == null || (country.equals(newCountry) && phoneNum.equals(newPhoneNumber))) {
            transactionId = PendingTransaction.getTransactionId(true, false);
        } else {
            transactionId = PendingTransaction.getTransactionId(true, true);
        }
        // When canStartTransaction refuses, the flow ends as a failure and no number is stored.
        if (!PendingTransaction.canStartTransaction()) {
            cancelVerification(true);
            this.listener.onVerificationFailed();
        } else if (this.logPending) {
            AnalyticsTracker.INSTANCE.trackVerifyStarted("v8");
            this.logPending = false;
            Prefs.putString("pending_transaction_phone_num", newPhoneNumber);
            Prefs.putString("pending_transaction_country", newCountry);
            requestSmsCode(transactionId, false);
        } else {
            Prefs.putString("pending_transaction_phone_num", newPhoneNumber);
            Prefs.putString("pending_transaction_country", newCountry);
            requestSmsCode(transactionId, false);
        }
    }

    /**
     * Allowed only 30 s after the last submitted SMS request. For example, a request at t=0
     * refuses a resend at t=20000 and allows one at t=30000. A true result means an attempt was
     * made, though requestSmsCode may still drop it while a request is in flight or the try cap is
     * reached.
     */
    public synchronized boolean resendSms() {
        boolean resentSms;
        resentSms = false;
        if (new Date().getTime() - this.smsRequestTime >= smsResendDelayMs) {
            Prefs.incrementInt("pending_transaction_resend_sms", 1);
            this.smsRequestSent = false;
            String transactionId = PendingTransaction.getTransactionId(false, false);
            if (transactionId == null) {
                failVerification(FailureReason.Expired);
            } else {
                requestSmsCode(transactionId, true);
                resentSms = true;
            }
        }
        return resentSms;
    }

    /**
     * Returns 0 when a call request was made, -1 when the transaction expired, and otherwise the
     * seconds left, at least 1. The local remainingMs is really the elapsed time. For example,
     * 20000 ms elapsed gives (60000-20000)/1000 = 40, and 59500 ms gives 0, which is raised to 1.
     */
    public synchronized int resendCallOrGetRemaining() {
        int remaining;
        remaining = 0;
        long newTime = new Date().getTime();
        long remainingMs = newTime - this.callRequestTime;
        if (remainingMs >= callResendDelayMs) {
            Prefs.incrementInt("pending_transaction_resend_call", 1);
            String transactionId = PendingTransaction.getTransactionId(false, false);
            if (transactionId == null) {
                failVerification(FailureReason.Expired);
                remaining = -1;
            } else {
                String provider = Prefs.getString("sms_auth_provider", null);
                AnalyticsTracker.INSTANCE.trackVerifyCallRequest("v8", provider);
                requestCallCode(transactionId);
                this.callRequestTime = newTime;
                this.callRequested = true;
            }
        } else {
            remaining = Math.max(1, (callResendDelayMs - ((int) remainingMs)) / 1000);
        }
        return remaining;
    }

    /**
     * Same as resendSms without the 30 s check. requestSmsCode updates smsRequestTime when it
     * actually submits.
     */
    public synchronized boolean resendSmsNow() {
        Prefs.incrementInt("pending_transaction_resend_sms", 1);
        this.smsRequestSent = false;
        String transactionId = PendingTransaction.getTransactionId(false, false);
        if (transactionId == null) {
            failVerification(FailureReason.Expired);
            return false;
        }
        requestSmsCode(transactionId, true);
        return true;
    }

    public AuthState getState() {
        return this.state;
    }

    /**
     * Increments before comparing, so calls one to four return true and the fifth returns false.
     */
    private synchronized boolean canRetry() {
        this.retryCount++;
        return this.retryCount < 5;
    }

    /**
     * Prepares a fresh attempt: full retry budget, open SMS gate and one pending "verify started"
     * log.
     */
    public synchronized void resetRetry() {
        this.retryCount = 0;
        this.smsRequestSent = false;
        this.logPending = true;
    }

    /**
     * A forced resend goes out only with nothing in flight. A non-forced request submits
     * regardless and replaces pendingRequest. Because the stored try count stops at 55, every
     * later call computes 56 and neither stores nor sends. Only the first, non-forced request sets
     * the flash-call detector's start time.
     */
    private synchronized void requestSmsCode(String newTransactionId, boolean force) {
        if (!force || this.pendingRequest == null || this.pendingRequest.isDone()) {
            // The 55th try is only counted and reported, later ones are dropped.
            int smsTries = Prefs.getInt("sms_auth_tries", 0) + 1;
            if (smsTries == 55) {
                Prefs.putInt("sms_auth_tries", smsTries);
                AnalyticsTracker.INSTANCE.trackMaxVerify("sms");
            } else if (smsTries <= 55) {
                Prefs.putInt("sms_auth_tries", smsTries);
                String requestBody = SignupRequests.buildSignupJson(newTransactionId, false);
                if (!force) {
                    FlashCallDetector.INSTANCE.setStartTime(System.currentTimeMillis());
                }
                if (!this.smsRequestSent) {
                    this.smsRequestTime = new Date().getTime();
                    this.smsRequestSent = true;
                    submitRequest(newTransactionId, requestBody);
                }
            }
        }
    }

    /**
     * Same cap pattern as SMS, but the limit is 25 tries in "phone_auth_tries" and the body asks
     * for a call. Nothing is sent while a request is in flight.
     */
    private synchronized void requestCallCode(String newTransactionId) {
        if (this.pendingRequest == null || this.pendingRequest.isDone()) {
            int callTries = Prefs.getInt("phone_auth_tries", 0) + 1;
            if (callTries == 25) {
                Prefs.putInt("phone_auth_tries", callTries);
                AnalyticsTracker.INSTANCE.trackMaxVerify("phone");
            } else if (callTries <= 25) {
                Prefs.putInt("phone_auth_tries", callTries);
                submitRequest(newTransactionId, SignupRequests.buildSignupJson(newTransactionId, true));
            }
        }
    }

    /**
     * Reports the loopback outcome under the current pending transaction id rather than creating a
     * new one.
     */
    private synchronized void requestSelfSms(boolean received) {
        this.readSmsAutomatically = false;
        String transactionId = PendingTransaction.getTransactionId(false, false);
        submitRequest(transactionId, SignupRequests.buildProviderJson(transactionId, SuccessReason.SelfSMS, received));
    }

    /**
     * Asks the server to accept the given reason, such as SimNumberOk or InviteSMS, under a new
     * transaction id.
     */
    private synchronized void requestCodeWithReason(SuccessReason reason) {
        this.readSmsAutomatically = false;
        String transactionId = PendingTransaction.getTransactionId(true, true);
        submitRequest(transactionId, SignupRequests.buildProviderJson(transactionId, reason, true));
    }

    private synchronized void requestReinstallBackup(String token) {
        this.readSmsAutomatically = false;
        String transactionId = PendingTransaction.getTransactionId(true, true);
        submitRequest(transactionId, SignupRequests.buildProviderJson(transactionId, SuccessReason.ReinstallBackup, true, token));
    }

    /**
     * The matched caller number is sent as the code, together with the flash-call provider value.
     */
    private synchronized void requestFlashCallResult(String number) {
        this.readSmsAutomatically = false;
        String transactionId = PendingTransaction.getTransactionId(false, false);
        submitRequest(transactionId, SignupRequests.buildVerifyCodeJson(transactionId, number, "SINCH"));
    }

    /**
     * Codes that are null or shorter than 3 characters never reach the server. The call is ignored
     * while a request is in flight. Setting WaitingValidation lets the reply count an auth_code as
     * SmsOrCall and route "7" to handleRetryFailure. The stored provider defaults to an empty
     * string.
     */
    public synchronized void submitCode(String code, boolean readAutomatically) {
        if (code == null || code.length() < 3) {
            if (PendingTransaction.hasAttemptsLeft()) {
                this.listener.onInvalidCode();
            } else {
                failVerification(FailureReason.MaxAttempts);
            }
        } else if (this.pendingRequest == null || this.pendingRequest.isDone()) {
            this.readSmsAutomatically = readAutomatically;
            String transactionId = PendingTransaction.getTransactionId(false, false);
            if (transactionId == null) {
                failVerification(FailureReason.Expired);
            } else {
                this.state = AuthState.WaitingValidation;
                this.listener.onValidating();
                String provider = Prefs.getString("sms_auth_provider", "");
                submitRequest(transactionId, SignupRequests.buildVerifyCodeJson(transactionId, code, provider));
            }
        }
    }

    /**
     * Does nothing once the flow is Completed or the executor is shut down. Otherwise the new
     * future replaces pendingRequest.
     */
    private synchronized void submitRequest(String transactionId, String body) {
        if (!(this.state.equals(AuthState.Completed) || this.executor.isShutdown())) {
            this.pendingRequest = this.executor.submit(new AuthRequestTask(transactionId, body));
        }
    }

    /**
     * A wrong-code answer is ignored while a flash call is pending. attemptsLeft chooses between
     * asking again and failing with MaxAttempts.
     */
    private synchronized void handleRetryFailure(boolean attemptsLeft) {
        // The state returns to WaitingCode before the listener is told, so a new submitCode is
        // handled as a code check.
        if (this.state != AuthState.WaitingFlashCall) {
            this.state = AuthState.WaitingCode;
            if (attemptsLeft) {
                this.listener.onInvalidCode();
            } else {
                failVerification(FailureReason.MaxAttempts);
            }
        }
    }

    /**
     * Gives up on the network for now but keeps the flow in the code phase. Resetting the counter
     * gives the next request a full retry budget.
     */
    private synchronized void waitForCode() {
        this.retryCount = 0;
        this.state = AuthState.WaitingCode;
        this.listener.onConnectionFailed();
    }

    /**
     * Flash-call counterpart of waitForCode. The listener is offered a retry instead of being told
     * the connection failed.
     */
    private synchronized void waitForFlashCall() {
        this.retryCount = 0;
        this.state = AuthState.WaitingFlashCall;
        this.listener.onFlashCallRetryAvailable();
    }

    /**
     * With startTimer, it saves the id, registers the SMS receiver and schedules a one-shot 100 s
     * timer. If the timer already fired, as after a resume, it returns early and onAwaitingCode is
     * not sent. Without startTimer, only the state changes and the listener is notified.
     */
    private synchronized void onCodeSent(String transactionId, boolean startTimer) {
        this.state = AuthState.WaitingCode;
        if (startTimer) {
            PendingTransaction.saveTransactionId(transactionId);
            registerSmsReceiver();
            if (!this.codeTimerFired) {
                BackgroundExecutor.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag makes onCallAvailable fire at most once per flow, even if several
                        // timers were scheduled. After destroy there is no listener to tell.
                        if (!VerificationFlow.this.codeTimerFired && VerificationFlow.this.listener != null) {
                            VerificationFlow.this.codeTimerFired = true;
                            VerificationFlow.this.listener.onCallAvailable();
                        }
                    }
                }, codeTimeoutMs);
            } else {
                return;
            }
        }
        this.listener.onAwaitingCode();
    }

    /**
     * Flash-call counterpart of onCodeSent with a 60 s timer. A resumed match never calls
     * onFlashCallWaiting.
     */
    private synchronized void scheduleFlashCall(String transactionId, boolean startTimer, boolean resumed) {
        this.state = AuthState.WaitingFlashCall;
        if (startTimer) {
            PendingTransaction.saveTransactionId(transactionId);
            if (!this.flashCallTimerFired) {
                BackgroundExecutor.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VerificationFlow.this.flashCallTimerFired = true;
                        // A resumed flash call stays silent, as does a flow
                        // destroyed meanwhile. The timer still marks itself as fired.
                        if (!resumed && VerificationFlow.this.listener != null) {
                            VerificationFlow.this.listener.onFlashCallRetryAvailable();
                        }
                    }
                }, flashCallTimeoutMs);
            } else {
                return;
            }
        }
        if (!resumed) {
            this.listener.onFlashCallWaiting();
        }
    }

    /**
     * Order matters here. Completed is set first so submitRequest refuses new work. Timings and
     * counters are read before their preferences are removed. The listener is notified before
     * destroy clears it. Times are whole seconds, or -1 when unset; a start 90000 ms ago gives 90.
     * tries is 5 minus the stored retry count, so a stored 2 gives 3.
     */
    private synchronized void finishVerification(SuccessReason successReason) {
        int profileTime;
        int phoneTime;
        unregisterSmsReceiver();
        this.state = AuthState.Completed;
        long phoneStart = Prefs.getLong("pending_confirmation_transaction_start_time", 0);
        if (phoneStart != 0) {
            phoneTime = (int) ((System.currentTimeMillis() - phoneStart) / 1000);
        } else {
            phoneTime = -1;
        }
        long profileStart = Prefs.getLong("first_profile_done_time", 0);
        if (profileStart != 0) {
            profileTime = (int) ((System.currentTimeMillis() - profileStart) / 1000);
        } else {
            profileTime = -1;
        }
        int tries = 5 - this.preferences.getInt("pending_confirmation_retry_count", 0);
        int transactionAttempts = Prefs.getInt("signup_transaction_attempts", 1);
        int resendSmsCount = Prefs.getInt("pending_transaction_resend_sms", 0);
        int resendCallCount = Prefs.getInt("pending_transaction_resend_call", 0);
        String authProvider = Prefs.getString("sms_auth_provider", null);
        Prefs.remove("pending_confirmation_transaction_id");
        Prefs.remove("pending_confirmation_transaction_start_time");
        Prefs.remove("pending_transaction_phone_num");
        Prefs.remove("pending_transaction_country");
        Prefs.remove("pending_transaction_resend_sms");
        Prefs.remove("pending_transaction_resend_call");
        Prefs.remove("first_profile_done_time");
        Prefs.remove("sms_auth_provider");
        new StringBuilder().append("didReadSMSCodeAutomatically : ").append(this.readSmsAutomatically);
        new StringBuilder().append("reason: ").append(successReason);
        this.listener.onVerificationCompleted(successReason);
        String phoneType = "DEFAULT";
        try {
            PhoneNumber globalizedNumber = PhoneInfo.INSTANCE.getGlobalizedNumber();
            // The session's user hash id is the MD5 hex of the globalized number's string form. If
            // the number is invalid, no hash is set and the type stays DEFAULT.
            UserSession.INSTANCE.setUserHashId(HashUtils.md5Hex(globalizedNumber.toString()));
            phoneType = globalizedNumber.getNumberTypeName();
        } catch (InvalidPhoneNumberException e) {
        }
        String countryCode = PhoneInfo.INSTANCE.getCountryCode();
        AnalyticsTracker.INSTANCE.trackPhoneVerified(successReason.getName(), countryCode, this.readSmsAutomatically, "v8", phoneTime, profileTime, tries, transactionAttempts, this.resumedPending, resendSmsCount, resendCallCount, authProvider, phoneType);
        Prefs.putBoolean("phone_number_verified", true);
        SuccessReason.ReinstallBackup.equals(successReason);
        AuthBackupManager.INSTANCE.writeBackup();
        AvatarUtils.selectRandomAvatar();
        destroy();
    }

    /**
     * Called only from finishVerification. With the listener null, later replies, timers and
     * received codes do nothing. The executor is shut down with interruption and then set to null.
     */
    private synchronized void destroy() {
        this.listener = null;
        this.smsReceiver = null;
        this.executor.shutdownNow();
        this.executor = null;
        this.pendingRequest = null;
        SmsVerifier.INSTANCE.destroy();
        FlashCallDetector.INSTANCE.destroy();
    }

    /**
     * Reports the failure with provider and number type, ends the flow without resuming, and
     * notifies the listener, which must be set.
     */
    private synchronized void failVerification(FailureReason failureReason) {
        String countryCode = PhoneInfo.INSTANCE.getCountryCode();
        new StringBuilder().append("transaction failed: ").append(failureReason.getName());
        String provider = Prefs.getString("sms_auth_provider", null);
        new StringBuilder().append("transaction failed: ").append(failureReason.getName()).append(" Provider: ").append(provider);
        String phoneType = "DEFAULT";
        try {
            phoneType = PhoneInfo.INSTANCE.getGlobalizedNumber().getNumberTypeName();
        } catch (InvalidPhoneNumberException e) {
        }
        AnalyticsTracker.INSTANCE.trackVerifyFailure(failureReason.getName(), countryCode, "v8", provider, phoneType);
        cancelVerification(true);
        this.listener.onVerificationFailed();
    }

    /**
     * Exceptions are swallowed because Android throws when the receiver was never registered,
     * which is the case when no code was sent with a timer.
     */
    public synchronized void unregisterSmsReceiver() {
        if (this.smsReceiver != null) {
            Context context = GarvenoApplication.getContext();
            try {
                context.unregisterReceiver(this.smsReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public synchronized void onCodeReceived(String code, String sender) {
        if (!(code.length() < 3 || this.listener == null)) {
            this.listener.onCodeDetected(code);
        }
    }

    /**
     * High priority puts this receiver early in the ordered SMS broadcast. The permission argument
     * accepts only senders that hold BROADCAST_SMS.
     */
    private synchronized void registerSmsReceiver() {
        Context context = GarvenoApplication.getContext();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(this.smsReceiver, filter, "android.permission.BROADCAST_SMS", null);
    }

    /**
     * With no filter, a resume loads the stored filter and restores the detector's start time from
     * the pending transaction. Without a stored filter it returns with the state unchanged. A new
     * filter is persisted so a later resume can find it.
     */
    private synchronized void startFlashCallMatch(String transactionId, String cliFilter, boolean resume) {
        if (cliFilter == null) {
            if (resume) {
                cliFilter = Prefs.getString("flash_cli_filter", null);
                long callTime = this.preferences.getLong("pending_confirmation_transaction_start_time", 0);
                FlashCallDetector.INSTANCE.setStartTime(callTime);
            }
            if (cliFilter == null) {
                return;
            }
        } else {
            Prefs.putString("flash_cli_filter", cliFilter);
        }
        // A resume gets no new timer and no awaiting or timeout callbacks. A
        // fresh match starts the flash-call timer and notifies the listener.
        scheduleFlashCall(transactionId, !resume, resume);
        try {
            FlashCallDetector.INSTANCE.startMatching(this, new CliFilter(cliFilter));
        } catch (CliFilter.InvalidFilterException e) {
            e.getMessage();
        }
    }

    @Override
    public synchronized void onVerificationSucceeded(boolean data) {
        if (this.state.equals(AuthState.WaitingPA)) {
            this.readSmsAutomatically = true;
            String countryCode = PhoneInfo.INSTANCE.getCountryCode();
            AnalyticsTracker.INSTANCE.trackLoopbackSms(countryCode, "Success", data ? "Data" : "Text");
            requestSelfSms(true);
        }
    }

    @Override
    public synchronized void onVerificationTimedOut(boolean data) {
        if (this.state.equals(AuthState.WaitingPA)) {
            String countryCode = PhoneInfo.INSTANCE.getCountryCode();
            AnalyticsTracker.INSTANCE.trackLoopbackSms(countryCode, "Timeout", data ? "Data" : "Text");
            requestSelfSms(false);
        }
    }

    @Override
    public synchronized void onFlashCallMatched(String phoneNumber, FlashCallDetector.MatchSource triggerType) {
        String trigger = triggerType.name();
        new StringBuilder().append("FlashCallMatchFound num: ").append(phoneNumber).append(" by: ").append(trigger);
        if (this.state.equals(AuthState.WaitingFlashCall)) {
            String matchType;
            switch (triggerType) {
                case LOG:
                    matchType = "Log";
                    break;
                case CALL_INTERCEPT:
                    matchType = "Intercept";
                    break;
                default:
                    matchType = "";
                    break;
            }
            String countryCode = PhoneInfo.INSTANCE.getCountryCode();
            AnalyticsTracker.INSTANCE.trackFlashCallMatch(countryCode, matchType);
            requestFlashCallResult(phoneNumber);
        }
    }
}
