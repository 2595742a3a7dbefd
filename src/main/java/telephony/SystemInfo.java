/*
 * Static helpers that read two system facts through the application context, each returning fixed
 * text instead of null.
 */
package telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.utils.SdkVersionUtil;

/**
 * Gathers information about the default SMS app and the installer of this app.
 */
public final class SystemInfo {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDefaultSmsPackage() {
        Context context = GarvenoApplication.getContext();

        String defaultSmsPackage = null;

        if (SdkVersionUtil.isAtLeastKitKat()) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        }

        // Returns the text "null" both below KitKat and when no default SMS app is set.
        return defaultSmsPackage != null ? defaultSmsPackage : "null";
    }

    public static String getInstallerPackageName() {
        Context context = GarvenoApplication.getContext();

        String installer = "Unknown";
        // A null result or any exception from the package manager is reported as "Unknown".
        try {
            installer = context.getPackageManager().getInstallerPackageName(
                    context.getPackageName());
            if (installer == null) {
                installer = "Unknown";
            }
        } catch (Exception e) {
            installer = "Unknown";
        }
        return installer;
    }
}
