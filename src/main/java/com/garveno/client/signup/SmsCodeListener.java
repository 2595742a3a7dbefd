/*
 * A one-method callback through which SMS receivers pass each candidate code together with its
 * sender.
 */
package com.garveno.client.signup;

/**
 * Notified when a code is found in a received SMS.
 *
 */
public interface SmsCodeListener
{
    void onCodeReceived(String code, String sender);
}
