/*
 * When Firebase issues a new instance token, reads it and passes it to registerPushToken, which
 * sends it only while the user is signed in.
 */
package com.garveno.client.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TeleportFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        NotificationHelper.INSTANCE.registerPushToken(token);
    }
}
