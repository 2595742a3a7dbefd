package com.garveno.client.signup;

import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;

public final class UsernameChecker {

    public static int checkUsername(final String regionCode, final String phoneNumber, final String displayName) {

        int status = 1;
        if(PhoneNumberUtils.isValid(regionCode, phoneNumber)) {
            try {
                PhoneNumber number =  PhoneNumberUtils.parse(regionCode, phoneNumber);
                // Status 1 unless the parse returns null, the regionCode is null, or it equals the
                // number's countryCode; then 2 when displayName is empty, otherwise 0.
                status = number != null && regionCode != null && !regionCode.equals(number.countryCode) ? 1 : "".equals(displayName) ? 2 : 0;
            } catch (PhoneNumberUtils.InvalidPhoneNumberException e)  {
                status = 1;
            }
        }

        return status;
    }
}
