package com.garveno.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garveno.client.global.Photo;
import com.garveno.client.imagezoom.GestureImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;

import navigation.CommentListIntents;
import share.ShareImageUtils;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like, flag, zoom, share, likers, follow: what a photo row offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRowTest {
    private StandIns standIns;
    private String me;
    private byte[] image;
    private String photo;

    @Before
    public void setUp() {
        standIns = TestSupport.standIns();
        me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.addUser("other", "Other");
        standIns.backend.follow(me, "friend");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The quality value is ignored for lossless PNG; image keeps these exact bytes, and the
        // shared and zoomed results are compared with them.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        image = png.toByteArray();
        photo = standIns.backend.addPhoto("friend", "sunset", image);
        // Other's like makes the starting label "1 like".
        standIns.backend.setLike("other", photo, true);
    }

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    /** The first row of the list, once shown. */
    private static View firstRow(RecyclerView list) {
        TestSupport.await("a row", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private static String likeCount(RecyclerView list) {
        TextView count = firstRow(list).findViewById(R.id.photo_info_like_count);
        // A hidden count reads as an empty string, so stale text in an invisible view never passes
        // a comparison.
        return count.isShown() ? count.getText().toString() : "";
    }

    private static String options() {
        TestSupport.await("the options", () -> ShadowDialog.getLatestDialog() != null);
        // Only the first option's label is read, which toggles between flag_add and flag_remove as
        // the photo's flag state changes.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString();
    }

    private static void pickOption() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Resetting clears the latest dialog, so the next options call waits for a freshly shown
        // dialog instead of returning this one.
        ShadowDialog.reset();
    }

    private static byte[] read(Activity activity, Intent share) throws Exception {
        // The share intent's EXTRA_STREAM URI is opened through the content resolver, and
        // try-with-resources closes the stream after reading.
        try (InputStream in = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    private static void awaitTracked(String event, String text) {
        TestSupport.await(event, () -> {
            try {
                // The lambda cannot throw a checked exception, so tracked's reflective exception
                // is rethrown as an AssertionError.
                return FeedTest.tracked(event).toString().contains(text);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void likeAndUnlikeChangeTheCount() {
        RecyclerView list = TestSupport.launch().findViewById(R.id.photo_list);
        assertEquals("1 like", likeCount(list));
        firstRow(list).findViewById(R.id.like_button).performClick();
        // Other's like plus mine gives "2 likes", so the label switches from singular to plural;
        // the backend and the checked box confirm the like.
        TestSupport.await("the like", () -> likeCount(list).equals("2 likes"));
        assertTrue(standIns.backend.photo(photo).likers.contains(me));
        assertTrue(firstRow(list).<CheckBox>findViewById(R.id.like_button).isChecked());

        firstRow(list).findViewById(R.id.like_button).performClick();
        TestSupport.await("the unlike", () -> likeCount(list).equals("1 like"));
        // Unliking removes only my id; List.copyOf snapshots the likers so they can be compared
        // with a list.
        assertEquals(List.of("other"), List.copyOf(standIns.backend.photo(photo).likers));
    }

    @Test
    public void flagAndUnflag() {
        Activity main = TestSupport.launch();
        RecyclerView list = main.findViewById(R.id.photo_list);
        firstRow(list).findViewById(R.id.photo_action_button).performClick();
        assertEquals(main.getString(R.string.flag_add), options());
        pickOption();
        // The backend's flaggers confirm the flag, and the flag_remove label that follows shows
        // the row learned of it.
        TestSupport.await("the flag", () -> standIns.backend.photo(photo).flaggers.contains(me));

        firstRow(list).findViewById(R.id.photo_action_button).performClick();
        assertEquals(main.getString(R.string.flag_remove), options());
        pickOption();
        TestSupport.await("the unflag", () -> standIns.backend.photo(photo).flaggers.isEmpty());
    }

    @Test
    public void tapOpensThePhotoZoomed() {
        standIns.backend.addComment(photo, "other", "nice", System.currentTimeMillis());
        Activity main = TestSupport.launch();
        firstRow(main.findViewById(R.id.photo_list)).findViewById(R.id.photo_image_view).performClick();
        // The photo crosses to the zoom screen in a parcel, its comment count with it.
        Parcel parcel = Parcel.obtain();
        // Writing the extras to a Parcel and reading them back sends Photo through its Parcelable
        // code, so the comment count checked is the one that survived that trip.
        shadowOf(main).peekNextStartedActivity().getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle sent = parcel.readBundle(Photo.class.getClassLoader());
        assertEquals(1, sent.<Photo>getParcelable("bundle_display_photo").commentCount);
        GestureImageView zoomed = TestSupport.startNext(main).findViewById(R.id.gesture_image_view);
        TestSupport.await("the image", () -> zoomed.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) zoomed.getDrawable()).getBitmap();
        // The width, the height and the centre pixel at (20, 15) must match the original bitmap,
        // so the zoom screen really decoded the stored PNG.
        assertEquals(Arrays.asList(40, 30, 0xFF3366CC), Arrays.asList(shown.getWidth(), shown.getHeight(), shown.getPixel(20, 15)));
    }

    @Test
    public void shareSendsTheImageThroughTheChooserOrWhatsApp() throws Exception {
        Activity main = TestSupport.launch();
        RecyclerView list = main.findViewById(R.id.photo_list);
        firstRow(list).findViewById(R.id.photo_info_share_container).performClick();
        TestSupport.await("the chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream must hold exactly the stored image
        // bytes.
        assertArrayEquals(image, read(main, chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        // The system tells the pick through the chooser's intent sender.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sending a chosen component through the chooser's result sender makes the app track
        // GenericPhotoShareEvent, with that component's package as ChosenHandler.
        picked.sendIntent(main, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("org.example.mail", "org.example.mail.Compose")), null, null);
        awaitTracked("GenericPhotoShareEvent", "\"ChosenHandler\":\"org.example.mail\"");
        // The same tracked event also carries the shared photo's id.
        assertTrue(FeedTest.tracked("GenericPhotoShareEvent").get(0).contains(photo));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once this package is installed, sharing skips the chooser: ACTION_SEND goes straight to
        // that package and is tracked as WAPhotoShareEvent.
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        firstRow(list).findViewById(R.id.photo_info_share_container).performClick();
        TestSupport.await("the share", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "com.whatsapp"), Arrays.asList(share.getAction(), share.getPackage()));
        assertArrayEquals(image, read(main, share));
        awaitTracked("WAPhotoShareEvent", photo);

        // The share file holds the whole image also from a stream that cannot rewind.
        Uri shared = ShareImageUtils.getShareUri(new SequenceInputStream(new ByteArrayInputStream(image), new ByteArrayInputStream(new byte[0])));
        assertArrayEquals(image, read(main, new Intent().putExtra(Intent.EXTRA_STREAM, shared)));
    }

    @Test
    public void likeCountOpensTheLikers() {
        Activity main = TestSupport.launch();
        firstRow(main.findViewById(R.id.photo_list)).findViewById(R.id.photo_info_like_count).performClick();
        Activity likers = TestSupport.startNext(main);
        assertEquals(UserListActivity.class, likers.getClass());
        TextView name = firstRow(likers.findViewById(R.id.user_list)).findViewById(R.id.user_name);
        assertEquals("Other", name.getText().toString());
        assertEquals(1, ((RecyclerView) likers.findViewById(R.id.user_list)).getAdapter().getItemCount());
    }

    @Test
    public void followBoxFollowsTheAuthorAndFillsAnEmptyFeed() {
        // With Friend unfollowed the feed is empty, and Other's new photo lake is reachable only
        // through the single-photo screen.
        standIns.backend.unfollow(me, "friend");
        String lake = standIns.backend.addPhoto("other", "lake", image);
        Activity main = TestSupport.launch();
        TextView headline = main.findViewById(R.id.empty_list_headline);
        TestSupport.await("the empty feed", () -> headline.getText().toString().equals(main.getString(R.string.empty_feed_title)));

        Activity single = TestSupport.start(CommentListIntents.createSinglePhotoIntent(main, lake));
        CheckBox follow = firstRow(single.findViewById(R.id.photo_list)).findViewById(R.id.follow_button);
        assertTrue(follow.isShown());
        // The follow box shows unchecked for an author not yet followed.
        assertFalse(follow.isChecked());
        follow.performClick();
        TestSupport.await("the follow", () -> standIns.backend.user(me).followees.contains("other"));
        TestSupport.await("the row as followed", () -> {
            CheckBox box = firstRow(single.findViewById(R.id.photo_list)).findViewById(R.id.follow_button);
            // Once the follow lands, the row's box is checked and disabled.
            return box.isChecked() && !box.isEnabled();
        });

        RecyclerView feed = main.findViewById(R.id.photo_list);
        // The main feed, empty until now, fills once the follow is made and shows lake as its
        // first row.
        TestSupport.await("the filled feed", () -> feed.getAdapter().getItemCount() > 0);
        assertEquals("lake", firstRow(feed).<TextView>findViewById(R.id.photo_info_description).getText().toString());
    }
}
