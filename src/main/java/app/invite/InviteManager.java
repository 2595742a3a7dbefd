/*
 * Builds one ACTION_SEND intent for the image uri, with read access granted on it, and starts it
 * in one of three ways depending on what the device offers. Analytics is recorded at once on the
 * direct and old-system paths. On the chooser path it is recorded only later, through
 * GenericShareReceiver, once the user has picked an app.
 */
package app.invite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.garveno.client.R;
import com.garveno.client.global.Photo;
import com.garveno.client.receivers.GenericShareReceiver;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.PackageUtils;

/**
 * Sends photos out of the app.
 */
public enum InviteManager {
    INSTANCE;

    /**
     * Shares the photo's image file (a content uri from the share FileProvider): straight to
     * WhatsApp when it is installed, else through the system chooser, whose picked app reaches
     * GenericShareReceiver with "content_key" set to the photo's id.
     */
    public void shareImage(Activity activity, Photo photo, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (PackageUtils.isAppInstalled(PackageUtils.MessagingApp.WA)) {
            share.setPackage(PackageUtils.MessagingApp.WA.getPackageName());
            AnalyticsTracker.INSTANCE.trackWAPhotoShare(photo.contentId);
            activity.startActivity(share);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent picked = new Intent(activity, GenericShareReceiver.class)
                    .putExtra("content_key", photo.contentId);
            // Mutable, so the chooser can add the picked component to it.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share and
            // replaces its extras, so the receiver gets the latest photo's id.
            PendingIntent pending = PendingIntent.getBroadcast(activity, 0, picked, flags);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share),
                    pending.getIntentSender()));
        } else {
            // Older systems do not tell which app was picked.
            AnalyticsTracker.INSTANCE.trackGenericShare(photo.contentId);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
        }
    }
}
