package com.garveno.client.signup;

public interface VerificationCallback {

    public void onVerificationSucceeded(boolean success);

    public void onVerificationTimedOut(boolean timedOut);
}
