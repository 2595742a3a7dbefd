/*
 * Enum singleton that caches this device's phone number, its country code and the number parsed
 * with that code, backed by Prefs keys that use "unspecified" as the not-set value. initialize
 * must run before a lookup reaches the TelephonyManager, that is before getPhoneNumber finds
 * nothing stored or getCountryCode finds no stored code. The setters write Prefs and the cached
 * field, then parse the number again, leaving the parsed result null if parsing fails.
 */
package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garveno.client.GarvenoApplication;

import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;
import prefs.Prefs;

/**
 * Singleton holding the phone number and the country code of this device.
 */
public enum PhoneInfo {

    INSTANCE;

    private TelephonyManager telephonyManager;
    private volatile String phoneNumber = null;
    private volatile PhoneNumber globalizedNumber = null;
    private String countryCode = null;

    public void initialize() {
        telephonyManager = (TelephonyManager) GarvenoApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getPhoneNumber() {
        return loadPhoneNumber();
    }

    private String loadPhoneNumber() {
        if (phoneNumber != null) {
            return phoneNumber;
        }

        String stored = Prefs.getString("phone_number",
                "unspecified");
        // A stored number wins over the SIM's line number; the TelephonyManager result isn't
        // written back, and a null from it leaves the cache empty so the next call asks again.
        if (!stored.equals("unspecified")) {
            phoneNumber = stored;
            new StringBuilder("phone number: ").append(phoneNumber);
            return phoneNumber;
        }

        phoneNumber = telephonyManager.getLine1Number();
        return phoneNumber;
    }

    /**
     * Returns the stored country code or, if none is stored, the one of the
     * SIM card, the network or the locale.
     */
    public String getCountryCode() {
        Context context = GarvenoApplication.getContext();

        // Prefs is read once; a missing code caches the text "unspecified", so the fallback below
        // runs on every call because its result is never stored.
        if (countryCode == null) {
            countryCode = Prefs.getString("region_code",
                    "unspecified");
        }
        String code = countryCode;

        if (code.equals("unspecified")) {

            Prefs.reload();

            String simCCI = telephonyManager.getSimCountryIso();
            String networkCCI = telephonyManager.getNetworkCountryIso();
            String localCCI = context.getResources().getConfiguration().locale
                    .getCountry().toLowerCase();
            // The SIM code is used unless it is empty while the network code isn't. Example: SIM
            // "" and network "de" give "de"; both empty give "", which then falls back to the
            // lower-cased locale country.
            if (!"".equals(simCCI) || "".equals(networkCCI)) {
                code = simCCI;
            } else {
                code = networkCCI;
            }
            if ("".equals(code) && !"".equals(localCCI)) {
                code = localCCI;
            }

            // the ISO code of the United Kingdom is gb
            if (code.equalsIgnoreCase("uk")) {
                code = "gb";
            }
        }
        return code;
    }

    public String getDisplayName() {
        return Prefs.getString("display_name", null);
    }

    public String getDisplayPhoneNumber() {
        return Prefs.getString("display_phone_number", null);
    }

    public PhoneNumber getGlobalizedNumber()
            throws PhoneNumberUtils.InvalidPhoneNumberException {
        if (globalizedNumber == null) {
            globalizedNumber = PhoneNumberUtils.parse(getCountryCode(),
                    getPhoneNumber());
        }

        new StringBuilder("getGlobalizedNumber countryCode: ").append(getCountryCode())
                .append("; myGlobalNumber: ").append(globalizedNumber);
        // When the parsed number carries a different country code, setCountryCode stores it and
        // parses the number again with it.
        if (globalizedNumber != null && getCountryCode() != null
                && !getCountryCode().equals(globalizedNumber.countryCode)) {
            setCountryCode(globalizedNumber.countryCode);
        }

        return globalizedNumber;
    }

    public void setCountryCode(String countryCode) {
        getCountryCode();

        this.countryCode = countryCode;
        Prefs.putString("region_code",
                countryCode);
        try {
            globalizedNumber = PhoneNumberUtils.parse(countryCode,
                    getPhoneNumber());
        } catch (Exception e) {
            globalizedNumber = null;
        }

    }

    public void setPhoneNumber(String phoneNumber) {
        getPhoneNumber();
        Prefs.putString("phone_number",
                phoneNumber);
        this.phoneNumber = phoneNumber;
        try {
            globalizedNumber = PhoneNumberUtils.parse(getCountryCode(),
                    phoneNumber);
        } catch (Exception e) {
            globalizedNumber = null;
        }

    }

    public void setDisplayName(String displayName) {
        Prefs.putString("display_name",
                displayName);
    }

    public void setDisplayPhoneNumber(String displayPhoneNumber) {
        Prefs.putString(
                "display_phone_number", displayPhoneNumber);
    }

}
