/*
 * Reads the device owner's name from the contacts profile through the content resolver, giving
 * null whenever the name is unavailable.
 */
package telephony;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.garveno.client.GarvenoApplication;

/** Reads details of the device owner. */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The device owner's name from the contacts profile ("Me" card), or null when there is none
     * or it cannot be read.
     */
    public static String getDisplayName() {
        Cursor cursor;
        try {
            // Without the contacts permission the query throws SecurityException, which is turned
            // into null.
            cursor = GarvenoApplication.getContext().getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI,
                    new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
        } catch (SecurityException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first profile row is read, and the cursor is closed on every path,
            // including a throw from getString.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
