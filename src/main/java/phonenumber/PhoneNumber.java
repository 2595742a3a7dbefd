/*
 * A value type for a phone number held as a two-letter country code and a national number string.
 * Its text form "country#national" is what contacts hash. Equality and hashing compare both fields
 * with case, while ordering ignores case. Static helpers validate numbers and find types and
 * regions through PhoneNumberUtil. A fixed set of special codes is handled apart from real
 * regions.
 */
package phonenumber;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

public final class PhoneNumber implements Serializable, Comparable {
  public static volatile boolean validationEnabled = true;

  /**
   * These fields are public and mutable; only the constructor checks the two-letter length.
   */
  public String countryCode;
  public String nationalNumber;

  private final static Pattern nonDigitPattern = Pattern.compile("[^0-9]");

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Returns a new instance from copy instead of Object.clone, so it never throws
    // CloneNotSupportedException.
    return copy();
  }


  @Override
  public int compareTo(Object phoneNumber) {
    // An argument that is not a PhoneNumber throws ClassCastException.
    PhoneNumber other = (PhoneNumber) phoneNumber;
    return compareWith(other);
  }

  private PhoneNumber() {
  }

  public PhoneNumber(String countryCode,
    String nationalNumber) {
    // Rejects null or any length other than 2. The national number is not checked at all.
    if (countryCode == null || countryCode.length() != 2) {
      throw new IllegalArgumentException("Invalid countryCode:" + countryCode);
    }
    this.countryCode = countryCode;
    this.nationalNumber = nationalNumber;
  }

  @Override
  public String toString() {
    return countryCode + "#" + nationalNumber;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof PhoneNumber))
      return false;

    PhoneNumber phoneNumber = (PhoneNumber) object;
    // This compares with case, so "US" and "us" differ here although compareWith treats them as
    // equal.
    return this.countryCode.equals(phoneNumber.countryCode)
        && this.nationalNumber.equals(phoneNumber.nationalNumber);
  }

  @Override
  public int hashCode() {
    return countryCode.hashCode() + nationalNumber.hashCode();
  }

  static boolean isValidNumber(String countryCode, String nationalPhoneNumber) {
    // The codes "fb" and "oa" accept any non-empty number without parsing. Any other code must
    // parse for that region, upper-cased, and pass PhoneNumberUtil validation.
    if ((countryCode.equalsIgnoreCase("fb") || countryCode.equalsIgnoreCase("oa"))
        && nationalPhoneNumber.length() > 0) {
      return true;
    } else {
      boolean validPhone = false;
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try {
        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(nationalPhoneNumber, countryCode.toUpperCase());
        validPhone = phoneUtil.isValidNumber(phoneNumber);
      } catch (NumberParseException e) {
        validPhone = false;
      }
      return validPhone;
    }
  }

  public String getNumberTypeName() {
    final PhoneNumberUtil.PhoneNumberType type = getNumberType();
    // A number that cannot be parsed gives "NULL".
    if (type == null) return "NULL";
    switch (type) {
      case FIXED_LINE:
        return "FIXED_LINE";
      case MOBILE:
        return "MOBILE";
      case FIXED_LINE_OR_MOBILE:
        return "FIXED_LINE_OR_MOBILE";
      case TOLL_FREE:
        return "TOLL_FREE";
      case PREMIUM_RATE:
        return "PREMIUM_RATE";
      case SHARED_COST:
        return "SHARED_COST";
      case VOIP:
        return "VOIP";
      case PERSONAL_NUMBER:
        return "PERSONAL_NUMBER";
      case PAGER:
        return "PAGER";
      case UAN:
        return "UAN";
      case VOICEMAIL:
        return "VOICEMAIL";
      case UNKNOWN:
        return "UNKNOWN";
    }
    // Reached only for enum values not listed above.
    return "DEFAULT";
  }

  private PhoneNumberUtil.PhoneNumberType getNumberType() {
    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    PhoneNumberUtil.PhoneNumberType type = null;
    try {
      final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(nationalNumber, countryCode.toUpperCase());
      type = phoneUtil.getNumberType(phoneNumber);
    } catch (NumberParseException phoneNumberParseException) {
      // Unparsable numbers have no type.
    }
    return type;
  }

  public static String regionForCallingCode(final int callingCode) {
    // Maps a calling code to a region; for example, 44 gives "gb". An unknown code comes back as
    // "ZZ" or empty, and this returns null for both.
    String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(callingCode);
    if (regionCode.length() == 0 ||
        regionCode.equals("ZZ")) {
      return null;
    }
    return regionCode.toLowerCase(Locale.ENGLISH);
  }

  public PhoneNumber copy() {
    return new PhoneNumber(this.countryCode, this.nationalNumber);
  }

  final public int compareWith(final PhoneNumber other) {
    // Orders by country code first, then by national number, both ignoring case.
    int compare = this.countryCode.compareToIgnoreCase(other.countryCode);
    if (compare == 0)
      compare = this.nationalNumber.compareToIgnoreCase(other.nationalNumber);
    return compare;
  }

  /**
   * Codes in this set skip parsing and number checks in PhoneNumberUtils. The comparison ignores
   * case.
   */
  static boolean isSpecialCaller(String countryCode) {
    return countryCode.equalsIgnoreCase("fb") || countryCode.equalsIgnoreCase("kc")
        || countryCode.equalsIgnoreCase("v1") || countryCode.equalsIgnoreCase("v0")
        || countryCode.equalsIgnoreCase("xy") || countryCode.equalsIgnoreCase("oa");
  }
}
