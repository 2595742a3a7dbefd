package com.garveno.client.signup;

import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;

public final class UsernameChecker {

    public static int checkUsername(final String username, final String userCountry, final String longText) {

        int status = 1;
        if(PhoneNumberUtils.isValid(username, userCountry)) {
            try {
                PhoneNumber number =  PhoneNumberUtils.parse(username, userCountry);
                // Status 1 unless the parse returns null, the username is null, or it equals the
                // number's countryCode; then 2 when longText is empty, otherwise 0.
                status = number != null && username != null && !username.equals(number.countryCode) ? 1 : "".equals(longText) ? 2 : 0;
            } catch (PhoneNumberUtils.InvalidPhoneNumberException e)  {
                status = 1;
            }
        }

        return status;
    }
}
