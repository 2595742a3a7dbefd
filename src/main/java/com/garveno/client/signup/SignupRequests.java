/*
 * Builds the JSON request bodies for the signup flow: the initial signup request, code
 * verification, and the report of which verification provider succeeded or failed. It also reads a
 * filter value back from a response. Each builder writes the same header fields: country code and
 * phone number from PhoneInfo.INSTANCE, the default locale's language, fixed platform and API
 * version numbers, and the package name. Only the request-specific fields differ between builders.
 * The result is returned as a string.
 */
package com.garveno.client.signup;

import java.util.Locale;

import com.garveno.client.global.PackageHelper;
import prefs.Prefs;
import telephony.PhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds JSON request bodies for signup endpoints. */
public final class SignupRequests {
    /**
     * When callRequest is true, prod is sent as 2.2, otherwise as 2.1. A JSONException is
     * swallowed, so the caller still receives the fields put before the failure.
     */
    public static String buildSignupJson(String transactionId, boolean callRequest) {
        JSONObject json = new JSONObject();
        try {
            json.put("country_code", PhoneInfo.INSTANCE.getCountryCode());
            json.put("phone_number", PhoneInfo.INSTANCE.getPhoneNumber());

            json.put("prod", callRequest ? "2.2" : "2.1");

            json.put("lang", Locale.getDefault().getLanguage());
            json.put("platform", 1);
            json.put("app_id", PackageHelper.getPackageName());
            json.put("api_version", 8);

            // The aid key is added only when a non-null value is stored under signup_ad_id;
            // otherwise the key is omitted entirely.
            String backupAid = Prefs.getString("signup_ad_id", null);
            if (backupAid != null) {
                json.put("aid", backupAid);
            }

            json.put("transaction_id", transactionId);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * The provider argument is copied through unchanged. Unlike the other builders, this one never
     * includes aid. With org.json, passing a null value to put leaves that key out of the body.
     */
    public static String buildVerifyCodeJson(String transactionId, String verificationCode,
                                             String provider) {
        JSONObject json = new JSONObject();
        try {
            json.put("country_code", PhoneInfo.INSTANCE.getCountryCode());
            json.put("phone_number", PhoneInfo.INSTANCE.getPhoneNumber());

            json.put("prod", "2.1");

            json.put("lang", Locale.getDefault().getLanguage());
            json.put("platform", 1);
            json.put("app_id", PackageHelper.getPackageName());
            json.put("api_version", 8);

            json.put("verification_code", verificationCode);
            json.put("transaction_id", transactionId);
            json.put("provider", provider);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Delegates with a null clientAuthCode. This path can therefore never produce the file
     * provider or a client_auth_code field.
     */
    public static String buildProviderJson(String transactionId,
                                           VerificationFlow.SuccessReason verificationMode,
                                           boolean success) {
        return buildProviderJson(transactionId, verificationMode, success, null);
    }

    public static String buildProviderJson(String transactionId,
                                           VerificationFlow.SuccessReason verificationMode,
                                           boolean success,
                                           String clientAuthCode) {
        // Maps the success reason to a provider name, for example SelfSMS gives loopback. Any
        // reason not listed, and ReinstallBackup without an auth code, leaves provider at this
        // initial value.
        String provider = "";

        if (verificationMode.equals(VerificationFlow.SuccessReason.InviteSMS)) {
            provider = "invite";
        } else if (verificationMode.equals(VerificationFlow.SuccessReason.SimNumberOk)) {
            provider = "sim";
        } else if (verificationMode.equals(VerificationFlow.SuccessReason.SelfSMS)) {
            provider = "loopback";
        } else if (verificationMode.equals(VerificationFlow.SuccessReason.ReinstallBackup)) {
            if (clientAuthCode != null) {
                provider = "file";
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("country_code", PhoneInfo.INSTANCE.getCountryCode());
            json.put("phone_number", PhoneInfo.INSTANCE.getPhoneNumber());

            json.put("prod", "2.1");

            json.put("lang", Locale.getDefault().getLanguage());
            json.put("platform", 1);
            json.put("app_id", PackageHelper.getPackageName());
            json.put("api_version", 8);

            json.put("provider", provider);
            json.put("transaction_id", transactionId);
            json.put("result", success ? "success" : "failure");

            // Uses the same condition that selected the file provider, so client_auth_code and
            // provider file always appear together.
            if (verificationMode.equals(VerificationFlow.SuccessReason.ReinstallBackup)) {
                if (clientAuthCode != null) {
                    json.put("client_auth_code", clientAuthCode);
                }
            }

            String backupAid = Prefs.getString("signup_ad_id", null);
            if (backupAid != null) {
                json.put("aid", backupAid);
            }
        } catch (JSONException ignored) {
        }

        return json.toString();
    }

    /**
     * Returns flashCall.cliFilter from the response, or null when either key is missing or has the
     * wrong type, because getJSONObject and getString throw JSONException in those cases.
     */
    public static String getCliFilter(JSONObject jsonResponse) {
        String cliFilter = null;
        try {
            cliFilter = jsonResponse.getJSONObject("flashCall").getString("cliFilter");
        } catch (JSONException ignored) {
        }
        return cliFilter;
    }
}
