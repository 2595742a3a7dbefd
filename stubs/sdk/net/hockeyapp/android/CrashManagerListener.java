// Stand-in for HockeyApp's crash listener (net.hockeyapp:HockeySDK): what the app tells the crash
// service about a crash report.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    /** The user id a crash report carries; none by default. */
    public String getUserID() {
        return null;
    }

    /** The description a crash report carries; none by default. */
    public String getDescription() {
        return null;
    }

    /** Whether crash reports are sent without asking the user; not by default. */
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
