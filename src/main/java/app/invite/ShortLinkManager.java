/*
 * Builds the invite link from the store details URL, with the app's own package name as id and a
 * referrer of utm_source=invite plus the user's hash as utm_content.
 */
package app.invite;

import android.net.Uri;

import com.garveno.client.GarvenoApplication;
import com.garveno.client.global.UserSession;

/**
 * The user's invite link: the app's store page, whose install referrer carries the inviting
 * user's hash.
 */
public enum ShortLinkManager {
    INSTANCE;

    private static final String STORE_URL = "https://play.google.com/store/apps/details";

    public String getInviteLink() {
        String referrer = "utm_source=invite&utm_content=" + UserSession.INSTANCE.getUserHashId();
        // appendQueryParameter encodes the referrer, so its own & and = survive as one parameter
        // value.
        return Uri.parse(STORE_URL).buildUpon()
                .appendQueryParameter("id", GarvenoApplication.getContext().getPackageName())
                .appendQueryParameter("referrer", referrer)
                .build().toString();
    }
}
