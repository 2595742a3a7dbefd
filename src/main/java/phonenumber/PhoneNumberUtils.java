/*
 * Validates, parses and formats phone numbers for a two-letter region. Each public path first
 * calls validate, which throws InvalidPhoneNumberException for a bad region. For codes that are
 * not special, it also throws for a null or invalid number. parse then rebuilds the number in
 * canonical form with the region the library assigns. formatInternational returns the library's
 * international text passed through wrapBidi.
 */
package phonenumber;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberUtils {
  /*
   * Validates and parses a number for the given region. Special callers keep the
   * number as given.
   */
  public static PhoneNumber parse(final String selectedRegion, final String referencePhoneNumber)
      throws InvalidPhoneNumberException {
    validate(selectedRegion, referencePhoneNumber);
    // Lower-cased so the stored code matches the lower-case codes that the rest of the code
    // compares against.
    final String region = selectedRegion.toLowerCase();

    final PhoneNumber phoneNumber;
    if (isSpecialCaller(region)) {
      phoneNumber = new PhoneNumber(region, referencePhoneNumber);
    } else {
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try {
        final Phonenumber.PhoneNumber canonicalizedCaller = phoneUtil
            .parse(referencePhoneNumber, region.toUpperCase());

        // The region comes from the parsed number, not from the input. A number written with a +
        // prefix for another country is stored under that country.
        phoneNumber = new PhoneNumber(getRegionCode(canonicalizedCaller),
            String.valueOf(canonicalizedCaller.getNationalNumber()));
      } catch (NumberParseException e) {
        // This is unchecked, so callers that catch only InvalidPhoneNumberException will not catch
        // it; ContactUtils catches both.
        throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
      }
    }
    return phoneNumber;
  }

  private static boolean isSpecialCaller(String countryCode) {
    return PhoneNumber.isSpecialCaller(countryCode);
  }

  public static PhoneNumber createUnvalidated(String countryCode, String nationalNumber) {
    return new PhoneNumber(countryCode, nationalNumber);
  }

  public static String formatInternational(final String inputRegion, final String phone)
      throws InvalidPhoneNumberException {
    return wrapBidi(formatInternationalNumber(inputRegion, phone));
  }

  static String formatInternationalNumber(final String selectedRegion, final String phone)
      throws InvalidPhoneNumberException {
    validate(selectedRegion, phone);
    final String region = selectedRegion.toLowerCase();
    String formatted;

    // Special codes return the number exactly as given, with no formatting.
    if (isSpecialCaller(region))
      formatted = phone;
    else {
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try {
        final Phonenumber.PhoneNumber canonicalizedCaller = phoneUtil.parse(phone, region.toUpperCase());

        formatted =  phoneUtil.format(canonicalizedCaller,
            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
      } catch (NumberParseException e) {
        throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
      }
    }
    return formatted;
  }

  public static String wrapBidi(final String original) {
    // Places the text between the two escaped characters, so the result is two characters longer
    // than the input.
    return String.format("\u202a%s\u202c", original);
  }

  static void validate(final String countryCode, final String phone)
      throws InvalidPhoneNumberException {
    if (countryCode == null || countryCode.length() != 2) {
      throw new InvalidPhoneNumberException("Invalid countryCode:" + countryCode);
    }
    // Special codes skip both checks, so a null phone passes for them.
    if (!PhoneNumberUtils.isSpecialCaller(countryCode)) {
      if (phone == null) {
        throw new InvalidPhoneNumberException("Null phone");
      }
      if (!PhoneNumberUtils.isValid(countryCode, phone)) {
        throw new InvalidPhoneNumberException("Failed validation: " + countryCode + '#' + phone);
      }
    }
  }

  public static boolean isValid(final String countryCode, final String phone) {
    return PhoneNumber.isValidNumber(countryCode, phone);
  }

  private static String getRegionCode(final Phonenumber.PhoneNumber number) {
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    String countryCode = phoneUtil.getRegionCodeForNumber(number);
    // Lower-cased, so when the library reports "ZZ" this becomes the "zz" that ContactSyncManager
    // skips.
    return countryCode.toLowerCase();
  }

  public final static class InvalidPhoneNumberException extends Exception {
    public InvalidPhoneNumberException(String message) {
      super(message);
    }
  }
}
