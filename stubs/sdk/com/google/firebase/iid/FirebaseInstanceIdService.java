// Stand-in for Firebase Instance ID's service (com.google.firebase:firebase-iid): the service
// whose onTokenRefresh is called when the push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here ever calls onTokenRefresh, whereas Firebase calls it whenever the token changes.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the push token has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
