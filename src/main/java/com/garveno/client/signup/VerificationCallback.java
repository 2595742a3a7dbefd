/*
 * Outcome callbacks from SmsVerifier: success when the sent code came back, timeout otherwise;
 * SmsVerifier always passes true.
 */
package com.garveno.client.signup;

public interface VerificationCallback {

    public void onVerificationSucceeded(boolean data);

    public void onVerificationTimedOut(boolean data);
}
