/*
 * Runs one flash-call watch at a time as a singleton: startMatching registers a phone-state
 * receiver and a call-log observer, and both feed candidate numbers into match. The listener,
 * filter, receiver and observer are shared state guarded by the instance lock, and a non-null
 * listener is what marks a watch as active. The first match tears the watch down through destroy
 * before the listener is told, so later calls and log changes find no listener and report nothing.
 * setStartTime belongs before startMatching, because the first log scan runs at once with whatever
 * start time is stored then.
 */
package flashcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.garveno.client.GarvenoApplication;

/**
 * Watches for the flash call: incoming calls as they ring, and the call log's incoming, missed
 * and rejected calls made after the start time. The first number matching the CliFilter is
 * reported once, after which matching stops.
 */
public enum FlashCallDetector {
    INSTANCE;

    /** Where a match was found. */
    public enum MatchSource {
        LOG,
        CALL_INTERCEPT
    }

    /**
     * Defaults to 0, which admits every logged call; destroy does not reset it.
     */
    private long startTime = 0;
    private FlashCallListener listener;
    private CliFilter filter;
    private BroadcastReceiver callReceiver;
    private ContentObserver callLogObserver;

    /** Calls logged at or before this time (ms since the epoch) are ignored. */
    public synchronized void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Stops any earlier matching, then watches ringing calls and the call log. */
    public void startMatching(FlashCallListener listener, CliFilter filter) {
        Context context = GarvenoApplication.getContext();
        synchronized (this) {
            // Clears any earlier watch first, so a second startMatching never leaves two receivers
            // registered or an old listener reachable.
            destroy();
            this.listener = listener;
            this.filter = filter;
            callReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the ringing state is tested; other phone-state broadcasts are ignored.
                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                        match(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), MatchSource.CALL_INTERCEPT);
                    }
                }
            };
            context.registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // The observer's callbacks arrive on the main thread's looper, so each log change
            // rescans there.
            callLogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    scanCallLog();
                }
            };
            // Passing true also reports changes to URIs below the call-log URI.
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }
        // Scans once right away, outside the lock, so a call logged before the observer was
        // registered is still found.
        scanCallLog();
    }

    /** Stops matching and forgets the listener. */
    public synchronized void destroy() {
        Context context = GarvenoApplication.getContext();
        if (callReceiver != null) {
            // Unregistering a receiver that is no longer registered throws; any exception is
            // swallowed so the rest of the teardown still runs.
            try {
                context.unregisterReceiver(callReceiver);
            } catch (Exception e) {
            }
            callReceiver = null;
        }
        if (callLogObserver != null) {
            context.getContentResolver().unregisterContentObserver(callLogObserver);
            callLogObserver = null;
        }
        listener = null;
        filter = null;
    }

    private void scanCallLog() {
        long since;
        synchronized (this) {
            // No listener means no active watch, so there is nothing to report.
            if (listener == null) {
                return;
            }
            // The start time is copied under the lock and the query runs without it, so a slow
            // query does not hold up ringing-call matches.
            since = startTime;
        }
        Cursor cursor;
        try {
            // Rows come newest first, limited to incoming, missed and rejected calls strictly
            // after the start time; with since at 1000, a call logged at 1000 is skipped.
            cursor = GarvenoApplication.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER},
                    CallLog.Calls.DATE + " > ? AND " + CallLog.Calls.TYPE + " IN (?, ?, ?)",
                    new String[]{String.valueOf(since), String.valueOf(CallLog.Calls.INCOMING_TYPE),
                            String.valueOf(CallLog.Calls.MISSED_TYPE), String.valueOf(CallLog.Calls.REJECTED_TYPE)},
                    CallLog.Calls.DATE + " DESC");
        } catch (SecurityException e) {
            // Without the call-log permission only ringing calls are matched.
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // The first matching row ends the scan, since match has already torn the watch
                // down.
                if (match(cursor.getString(0), MatchSource.LOG)) {
                    break;
                }
            }
        } finally {
            cursor.close();
        }
    }

    /** Reports a matching number outside the lock, so the listener may call back in. */
    private boolean match(String number, MatchSource source) {
        FlashCallListener matched;
        synchronized (this) {
            // filter is read only when listener is set; both are set and cleared together under
            // this lock.
            if (listener == null || !filter.matches(number)) {
                return false;
            }
            matched = listener;
            // destroy is synchronized on the same instance, so calling it here re-enters the lock
            // already held.
            destroy();
        }
        // The listener runs after the lock is released and after teardown, so it may start a new
        // watch from inside the callback.
        matched.onFlashCallMatched(number, source);
        return true;
    }
}
