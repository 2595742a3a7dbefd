/*
 * Callbacks a signup flow listener implements to follow server contact, waiting for a code or a
 * flash call, validation, and the final outcome of phone verification.
 */
package com.garveno.client.signup;

public interface SignupCallbacks {

    public void onConnectionFailed();

    public void onServerResponse();

    public void onAwaitingCode();

    public void onCallAvailable();

    public void onFlashCallRetryAvailable();

    public void onFlashCallWaiting();

    public void onValidating();

    public void onCodeDetected(String code);

    public void onVerificationCompleted(VerificationFlow.SuccessReason reason);

    public void onVerificationFailed();

    public void onInvalidCode();

    public void onUnsupportedCountry();
}
