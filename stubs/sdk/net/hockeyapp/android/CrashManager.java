// Stand-in for HockeyApp's CrashManager (net.hockeyapp:HockeySDK; the real one rejects the
// placeholder app id at start): it keeps the registration the app makes and sends nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    private static String appIdentifier;
    private static CrashManagerListener listener;

    /** Registers the app with the crash service under the app id, with the listener for reports. */
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        // No crash handler is installed here, unlike HockeyApp's register.
        CrashManager.appIdentifier = appIdentifier;
        CrashManager.listener = listener;
    }

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    public static CrashManagerListener getListener() {
        return listener;
    }
}
