/*
 * Single enum instance holding the signed-in user's identity: the hash id and auth token are
 * backed by Prefs, while the display name and push token come from PhoneInfo and Firebase.
 * loadMyProfile and registerDisplayName build requests from these values and hand them to
 * PhotoSocialService.
 */
package com.garveno.client.global;

import com.google.firebase.iid.FirebaseInstanceId;

import app.model.PushRegistration;
import app.model.UserIdRequest;
import app.social.PhotoSocialService;
import prefs.Prefs;
import telephony.PhoneInfo;

import java.util.concurrent.ConcurrentHashMap;

public enum UserSession {

    /* enum definition of singleton in association with the fields that follow */
    INSTANCE;

    /* singleton fields */
    private String userHashId;
    private String authToken = null;
    public final ConcurrentHashMap<String, String> followees = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, String> followers = new ConcurrentHashMap<>();

    public void loadMyProfile() {
        // Sign-in state is read from Prefs.isSignedIn, separately from whether a hash id is
        // stored.
        if(UserSession.INSTANCE.isLoggedIn()) {
            String hashId = UserSession.INSTANCE.getUserHashId();
            UserIdRequest request = new UserIdRequest(hashId);
            PhotoSocialService.INSTANCE.loadUserProfile(request);
        }
    }

    public void registerDisplayName() {
        PushRegistration pushRegistration = new PushRegistration();
        pushRegistration.displayName = getDisplayName();
        PhotoSocialService.INSTANCE.postClientInfo(pushRegistration);
    }

    public String getUserHashId() {
        // Read from Prefs on every call, so a value stored elsewhere is picked up; a missing or
        // empty value becomes null and also overwrites the cached field.
        String id = Prefs.getString("user_hash_id", "");
        if(id.isEmpty()) {
            userHashId = null;
        } else {
            userHashId = id;
        }

        return userHashId;
    }

    public String getDisplayName() {
        return PhoneInfo.INSTANCE.getDisplayName();
    }

    public String getFirebaseToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public void setUserHashId(String userHashId) {
        this.userHashId = userHashId;
        Prefs.putString("user_hash_id", userHashId);
    }

    public boolean isLoggedIn() { return Prefs.isSignedIn(); }

    public synchronized String getAuthToken() {
        // Loaded from Prefs only while the field is null, after which the cached value is
        // returned; synchronized with setAuthToken so both work on one value.
        if(authToken == null) {
            authToken = Prefs.getString("auth_token", null);
        }
        return authToken;
    }

    public synchronized void setAuthToken(String authToken) {
        this.authToken = authToken;
        Prefs.putString("auth_token", authToken);
    }
}
