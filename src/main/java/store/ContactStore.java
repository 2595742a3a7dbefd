/*
 * Holds the last sync's contacts behind one volatile map reference that setContacts swaps whole,
 * so readers see either the old or the new map, never a mix of both.
 */
package store;

import phonenumber.PhoneNumber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone contacts of the last friend-finder sync, keyed by the hash of each number (the user
 * hash the backend knows that number by).
 */
public final class ContactStore {

  private static volatile Map<String, PhoneNumber> contacts = new ConcurrentHashMap<>();

  private ContactStore() {
  }

  /** Replaces the stored contacts with those of a new sync. */
  public static void setContacts(Map<String, PhoneNumber> hashedContacts) {
    // The map is stored as given, not copied, so a caller changing it later changes what lookups
    // see.
    contacts = hashedContacts;
  }

  /** The contact's number for a user hash, or null when no contact has it. */
  public static PhoneNumber getPhoneNumber(String userHash) {
    // A null hash is answered here, because the initial ConcurrentHashMap rejects null keys in
    // get.
    return userHash == null ? null : contacts.get(userHash);
  }
}
