/*
 * Checks whether the device's SMS inbox already holds a message containing a five-character code
 * derived from the user's phone number. computeInboxCode hashes the parsed number with a fixed
 * suffix. isCodeInInbox scans the inbox bodies newest first, uppercases each one and searches it
 * for that code.
 */
package com.garveno.client.signup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garveno.client.GarvenoApplication;

import hash.HashUtils;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;

import java.util.Locale;

public enum SmsCodeLookup {
    INSTANCE;

    /**
     * Examine the SMS inbox content, searching for the user's secret code.
     *
     * @param phoneNumber User's phone number
     * @return True if found
     */
    public boolean isCodeInInbox(PhoneNumber phoneNumber) {
        boolean rc = false;
        Context context = GarvenoApplication.getContext();

        String code = computeInboxCode(phoneNumber.countryCode, phoneNumber.nationalNumber);
        // An unparseable number gives an empty code; the scan is then skipped and false is
        // returned.
        if (!code.isEmpty()) {
            // Query the SMS content provider's inbox
            Uri smsInboxUri = Uri.parse("content://sms/inbox");
            // Only the body and date columns are read. Sorting by date descending means recent
            // messages are checked first, and the loop stops at the first match.
            String[] projection = new String[]{"body", "date"};
            Cursor cursor = context.getContentResolver().query(smsInboxUri, projection, null, null, "date DESC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int bodyIndex = cursor.getColumnIndex("body");
                        while (true) {
                            String msg = cursor.getString(bodyIndex);
                            if (msg != null) {
                                // Bodies are uppercased because the computed code contains only
                                // capitals and digits.
                                msg = msg.toUpperCase(Locale.ENGLISH);
                            }

                            if (msg != null && msg.contains(code)) {
                                rc = true;
                                break;
                            }

                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }
                finally {
                    // Any failure during the scan ends it and keeps the result found so far; the
                    // cursor is closed on every path.
                    cursor.close();
                }
            }
        }

        return rc;
    }

    /**
     * Performs a one-way hash of string formed by phone number plus a fixed string, and converts the
     * result to uppercase alpha-numeric, removing dashes and other special characters, keeping the first five characters.
     *
     * @param countryCode   country code
     * @param nationalNumber   User's phone number
     * @return secret five-character code
     */
    public static String computeInboxCode(String countryCode, String nationalNumber) {
        String result = "";

        PhoneNumber number;
        try {
            number = PhoneNumberUtils.parse(countryCode, nationalNumber);
        }
        catch (PhoneNumberUtils.InvalidPhoneNumberException ex) {
            return result;
        }

        String digits = String.format("%s%s", number.toString(), "INBOX_CODE_SALT_PLACEHOLDER");
        // Uppercasing and removing every character that is not a capital or a digit leaves only
        // A–Z and 0–9.
        String raw = HashUtils.md5Hex(digits).toUpperCase().replaceAll("[^A-Z0-9]", "");
        if (raw.length() < 5) {
            // Padding applies only when fewer than five characters remain: "AB" becomes "AB0000",
            // and the code is "AB000".
            raw = String.format("%s%s", raw, "0000");
        }

        result = raw.substring(0, 5);
        return result;
    }
}
