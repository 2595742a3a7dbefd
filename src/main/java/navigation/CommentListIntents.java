/*
 * Gathers the app's navigation into static factories that each return an unstarted Intent for the
 * caller to start. Each screen's extra key is fixed here as a literal, except the profile's, which
 * comes from ProfileActivity, so a renamed key in a target screen has to be renamed here as well.
 */
package navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garveno.client.FilterEditorActivity;
import com.garveno.client.GarvenoMainActivity;
import com.garveno.client.PhotoCommentsActivity;
import com.garveno.client.PhotoEditActivity;
import com.garveno.client.ProfileActivity;
import com.garveno.client.SinglePhotoActivity;
import com.garveno.client.global.Photo;

/**
 * Builds the intents that open the app's screens, with the extras each screen reads.
 */
public final class CommentListIntents {

    private static final String TERMS_URL = "https://garveno.example/terms";

    private CommentListIntents() {
    }

    /** The comments of a photo. */
    public static Intent newIntent(Context context, String contentId) {
        // The content id travels under the literal key "bundle_comments_content_id", which the
        // comments screen has to read under the same name.
        return new Intent(context, PhotoCommentsActivity.class)
                .putExtra("bundle_comments_content_id", contentId);
    }

    /** A user's profile. */
    public static Intent createProfileIntent(Context context, String userHash) {
        return new Intent(context, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_USER_HASH, userHash);
    }

    /** One photo on its own, as a notification about it opens it. */
    public static Intent createSinglePhotoIntent(Context context, String contentId) {
        // The single photo screen gets only the content id, not a Photo, so it has to load the
        // photo itself.
        return new Intent(context, SinglePhotoActivity.class).putExtra("bundle_single_photo_key", contentId);
    }

    /** The home feed. */
    public static Intent createFeedIntent(Context context) {
        return new Intent(context, GarvenoMainActivity.class);
    }

    /** The caption editor of a published photo. */
    public static Intent editPhotoIntent(Context context, Photo photo) {
        // The whole Photo goes in as an extra, which putExtra accepts only because Photo is
        // Parcelable or Serializable.
        return new Intent(context, PhotoEditActivity.class).putExtra("bundle_edit_photo_key", photo);
    }

    /** The filter editor for an image about to be published. */
    public static Intent photoEditorIntent(Context context, Uri imageUri) {
        // The image travels as the intent's data URI, not as an extra.
        return new Intent(context, FilterEditorActivity.class).setData(imageUri);
    }

    /** The terms of service, in the browser. */
    public static Intent createTermsIntent(Context context) {
        // An implicit view intent: the system resolves it to whichever installed app handles the
        // terms link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL));
    }

    /** Picks an image from the device's gallery. */
    public static Intent createPickImageIntent() {
        // Any app offering image content can answer; the picked image comes back as a URI in the
        // result intent's data.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
