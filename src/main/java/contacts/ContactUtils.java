/*
 * Reads phone numbers from the device contacts provider and turns user handles back into display
 * names. loadContactMap parses each number in the device's country and keys it by the MD5 of its
 * country#national text; the sync stores that map in ContactStore. getDisplayName maps a handle
 * through ContactStore to a number and asks the provider for its contact name. If none is found it
 * falls back to names set with putCustomName and then to a default string. Found names are cached
 * by formatted number for the life of the process.
 */
package contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.global.UserSession;

import hash.HashUtils;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;
import store.ContactStore;
import telephony.PhoneInfo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactUtils {

  private final static Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

  /**
   * Maps a formatted number to a contact name. Only hits are stored, so a number with no contact
   * queries the provider every time.
   */
  private final static HashMap<String, String> nameCache = new HashMap<>();
  /**
   * Maps a handle to the name given through putCustomName. It is consulted only when no contact
   * name is found.
   */
  private final static HashMap<String, String> customNames = new HashMap<>();

  public static Cursor queryPhoneContacts(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    String[] projection = new String[]{
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    return contentResolver.query(CONTENT_URI, projection, null, null, sortOrder);
  }

  // Returns null when the contacts cannot be queried or there are none.
  public static ConcurrentHashMap<String, PhoneNumber> loadContactMap() {
    Context context = GarvenoApplication.getContext();
    ConcurrentHashMap<String, PhoneNumber> contactsMap = new ConcurrentHashMap<String, PhoneNumber>();
    Cursor cursor = queryPhoneContacts(context);
    if (cursor != null) {
      try {
        // An empty cursor returns null rather than an empty map, so the sync treats it like a
        // failed query. The finally block still closes the cursor.
        if (cursor.getCount() > 0) {
          while (cursor.moveToNext()) {
            final String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            try {
              // Every number is parsed with the device's country as its default region. Numbers
              // that fail validation or parsing are dropped.
              final PhoneNumber num = PhoneNumberUtils.parse(PhoneInfo.INSTANCE.getCountryCode(), phoneNumber);
              // The key is the MD5 hex of "country#national". Two entries for the same normalized
              // number collapse into one key, and the later one wins.
              if (num != null) contactsMap.put(HashUtils.md5Hex(num.toString()), num);
            } catch (PhoneNumberUtils.InvalidPhoneNumberException |
                IllegalArgumentException ignore) {
              // Failed to parse, ignore invalid numbers.
            }

          }
        } else {
          return null;
        }
      } finally {
        cursor.close();
      }
      return contactsMap;
    }
    return null;
  }

  public static void putCustomName(String userHandle, String customName) {
    customNames.put(userHandle, customName);
  }

  public static String getDisplayName(final String userHandle) {
    String name;
    // The signed-in user's own handle takes its name from the session, not from contacts.
    if (userHandle.equals(UserSession.INSTANCE.getUserHashId())) {
      name = UserSession.INSTANCE.getDisplayName();
    } else {
      final PhoneNumber phoneNumber = ContactStore.getPhoneNumber(userHandle);
      name = getNameForNumber(phoneNumber);
      if (null == name) {
        name = customNames.get(userHandle);
        if (null == name)
          name = GarvenoApplication.getContext().getString(R.string.default_username);
      }
    }
    return name;
  }

  public static String getNameForNumber(PhoneNumber phoneNumber) {
    if (phoneNumber != null) {
      try {
        // Turns the stored parts into international text for the provider lookup. An
        // InvalidPhoneNumberException here leads to a null result.
        String formatted = PhoneNumberUtils.formatInternational(phoneNumber.countryCode, phoneNumber.nationalNumber);
        return lookupNameByNumber(formatted);
      } catch (PhoneNumberUtils.InvalidPhoneNumberException e) {
        e.getMessage();
      }
    }
    return null;
  }

  private static String lookupNameByNumber(final String formatted) {
    Context context = GarvenoApplication.getContext();
    if (context == null) return null;
    String name;

    final String cacheName = nameCache.get(formatted);
    if (cacheName != null) {
      name = cacheName;
    } else {
      // The formatted text is URI-encoded into the PhoneLookup filter path, and the provider
      // matches it against the stored numbers.
      final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(formatted));
      String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
      final Cursor phonesCursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
      if (phonesCursor != null) {
        try {
          // Only the first matching row is used.
          if (phonesCursor.moveToFirst()) {
            name = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            new StringBuilder("Returning name number mapping ").append(formatted).append("=").append(name);
            nameCache.put(formatted, name);
          } else {
            // No contact matches this number.
            name = null;
          }
        } finally {
          phonesCursor.close();
        }
      }else{
        name = null;
      }
    }
    return name;
  }

  /**
   * True only if the handle has a number in ContactStore; the contacts provider is not queried.
   */
  public static boolean hasContact(String userHandle) {
    PhoneNumber phoneNumber = ContactStore.getPhoneNumber(userHandle);
    return phoneNumber != null;
  }
}
