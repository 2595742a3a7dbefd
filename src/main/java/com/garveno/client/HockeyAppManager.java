/*
 * Registers the crash reporter with an app identifier and a listener. The listener reports an MD5
 * hash of the session's user hash id, a fixed description string, and asks for crashes to be
 * uploaded without prompting the user.
 */
package com.garveno.client;

import android.content.Context;

import com.garveno.client.global.UserSession;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppManager {

    private static final String appSecret = resolveAppSecret();

    public static void configCrashManager(Context context) {
        CrashManagerListener crashListener = new CrashManagerListener() {

            @Override
            public String getUserID() {
                String userId = UserSession.INSTANCE.getUserHashId();
                // A missing user id is hashed as an empty string, so getUserID never passes null
                // to md5Hex.
                userId = userId == null ? "" : userId;
                return hash.HashUtils.md5Hex(userId);
            }

            @Override
            public String getDescription() {
                return "1.25";
            }

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        };

        CrashManager.register(context, appSecret, crashListener);
    }

    private static String resolveAppSecret() {
        // Both operands are the same literal, so the first branch is the one returned.
        return "release".equalsIgnoreCase("release") ?
                "YOUR_HOCKEYAPP_APP_ID" : null;
    }

}
