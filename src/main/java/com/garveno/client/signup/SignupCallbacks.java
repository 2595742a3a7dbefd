package com.garveno.client.signup;

public interface SignupCallbacks {

    public void onConnectionFailed();

    public void onIdle();

    public void onVerificationStarted();

    public void onCallAvailable();

    public void onFlashCallAvailable();

    public void onFlashCallWaiting();

    public void onValidating();

    public void onErrorTag(String tag);

    public void onStepChanged(VerificationFlow.SuccessReason reason);

    public void onVerificationFailed();

    public void onInvalidCode();

    public void onUnsupportedCountry();
}
