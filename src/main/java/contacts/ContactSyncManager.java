/*
 * Runs at most one full contact sync a day on a background executor. It loads the phone contacts
 * into a map keyed by a hash of each number, stores that map in ContactStore, splits the keys into
 * batches and sends each batch to findFriends. On the first run it also reports the most frequent
 * foreign contact country to analytics. The timestamp in prefs gates the daily run and is written
 * only after every batch is sent. A static flag makes a second overlapping runFullSync return at
 * once.
 */
package contacts;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;

import executor.BackgroundExecutor;
import app.model.FriendList;
import app.model.HandleList;
import phonenumber.PhoneNumber;
import prefs.Prefs;
import app.social.PhotoSocialService;
import store.ContactStore;
import telephony.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the phone contacts and uploads their hashes in batches.
 */
public final class ContactSyncManager {

  /**
   * This is the number of keys per request: 250 contacts give batches of 100, 100 and 50.
   */
  private final static int SYNC_BATCH_SIZE = 100;
  private static boolean syncInProgress = false;

  public static void start() {
    // Performs once a day.

    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (Prefs.isSyncEnabled()) {
          long timestamp = System.currentTimeMillis();
          long lastFriendFinderTimestamp = Prefs.getLong("last_ff_timestamp", 0);
          // Syncs when at least a day has passed since the last completed sync. With no stored
          // timestamp the default is 0, so the first start always syncs.
          if (timestamp - lastFriendFinderTimestamp >= AlarmManager.INTERVAL_DAY) {
            runFullSync();
          }
        }
      }
    });
  }

  /**
   * Request the info for just this contact.
   */
  public static void uploadContact(final String userHash) {
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (Prefs.isSyncEnabled()) {
          HandleList userHashes = new HandleList();
          userHashes.addUserHandle(userHash);
          // Sends a one-element batch and touches neither the daily timestamp nor ContactStore.
          PhotoSocialService.INSTANCE.findFriends(userHashes);
        }
      }
    });
  }

  private static boolean checkFirstRun() {
    // When the check is disabled this returns false every time and leaves the stored flag alone.
    if (GarvenoApplication.isFirstRunCheckDisabled()) return false;
    Context context = GarvenoApplication.getContext();
    final SharedPreferences defaultUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean firstRun = defaultUserPrefs.getBoolean("first_run", true);
    if (firstRun) {
      // Remember that the first run has happened.
      SharedPreferences.Editor editor = defaultUserPrefs.edit();
      editor.putBoolean("first_run", false);
      // commit writes synchronously, so the flag is saved before the sync goes on. The method
      // returns true only on the first call.
      editor.commit();
      return true;
    }
    return false;
  }

  private static void runFullSync() {
    if (syncInProgress) return;
    syncInProgress = true;
    try {
      // This is read before the contacts load, so the first-run flag is spent even if loading then
      // returns null.
      boolean firstRun = checkFirstRun();
      final ConcurrentHashMap<String, PhoneNumber> contactMap = ContactUtils.loadContactMap();
      // With no contacts to send, a later start may sync once there are some.
      if (contactMap != null) {
        ContactStore.setContacts(contactMap);
        List<HandleList> userHashBatches = buildBatches(contactMap, firstRun);
        for (HandleList userHashes : userHashBatches) {
          PhotoSocialService.INSTANCE.findFriends(userHashes);
        }
        // Reached only when contacts loaded; when they did not, the daily timestamp stays old and
        // the next start tries again.
        finishSync(firstRun);
      }
    } finally {
      // Also after a failure, such as contacts access denied, so a later start syncs again.
      syncInProgress = false;
    }
  }

  private static List<HandleList> buildBatches(ConcurrentHashMap<String, PhoneNumber> contactMap, boolean firstRun) {
    List<HandleList> userHashBatches = new ArrayList<>();
    final HashMap<String, Integer> friendCountryCodeCountMap = new HashMap<>();
    final String userCountryCode = PhoneInfo.INSTANCE.getCountryCode();
    HandleList userHashes = new HandleList();
    int i = 0;
    for (Map.Entry<String, PhoneNumber> entry : contactMap.entrySet()) {
      // Opens a new batch at entries 0, 100, 200 and so on. An empty map yields no batches.
      if (i % SYNC_BATCH_SIZE == 0) {
        userHashes = new HandleList();
        userHashBatches.add(userHashes);
      }
      i++;
      userHashes.addUserHandle(entry.getKey());

      // Track number of friends from second, third etc countries.
      if (firstRun) {
        PhoneNumber num = entry.getValue();
        String friendCountryCode = num.countryCode;
        // Counts only contacts whose country differs from the device's and is not "zz", comparing
        // without regard to case.
        if (!friendCountryCode.equalsIgnoreCase(userCountryCode) && !friendCountryCode.equalsIgnoreCase("zz")) {
          int frequence = 0;
          if (friendCountryCodeCountMap.containsKey(friendCountryCode))
            frequence = friendCountryCodeCountMap.get(friendCountryCode);
          frequence++;
          friendCountryCodeCountMap.put(friendCountryCode, frequence);
        }
      }
    }

    if (firstRun && !friendCountryCodeCountMap.isEmpty()) {
      String mostCommonFriendCountryCode = "undefined";
      int mostCommonCountryCodeCount = 0;
      for (Map.Entry<String, Integer> entry : friendCountryCodeCountMap.entrySet()) {
        new StringBuilder("Friend Country: ").append(entry.getKey()).append(" : ").append(entry.getValue());
        // Strict greater-than keeps the first country met on a tie, and HashMap iteration order is
        // unspecified, so ties resolve in no fixed order.
        if (entry.getValue() > mostCommonCountryCodeCount) {
          mostCommonFriendCountryCode = entry.getKey();
          mostCommonCountryCodeCount = entry.getValue();
        }
      }
      AnalyticsTracker.INSTANCE.trackTopContactCountry(mostCommonFriendCountryCode);
    }

    new StringBuilder().append(userHashBatches.size()).append(" batches build");
    return userHashBatches;
  }

  private static void finishSync(boolean firstRun) {
    // Sets the daily gate checked in start; the firstRun argument is not used here.
    Prefs.putLong("last_ff_timestamp", System.currentTimeMillis());
    UserSession.INSTANCE.loadMyProfile();
  }

  public static boolean isSuccessfulResponse(FriendList list) {
    // The only test for success is that the list is not null.
    boolean isSuccessful = list != null;
    new StringBuilder("Response: ").append(list);
    return isSuccessful;
  }
}
