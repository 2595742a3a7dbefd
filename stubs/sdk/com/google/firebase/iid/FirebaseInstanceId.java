// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid; the real one needs Google Play
// services and Google's hosts): this process gets one push token, made here on first use.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this app instance, made on first use. */
    public synchronized String getToken() {
        // Never null here, whereas Firebase's getToken gives null until a token is available.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
