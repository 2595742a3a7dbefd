/*
 * Walks my profile through the three avatar sources and checks both ends: the avatar bytes on the
 * backend standIns and the pixels the profile header draws. Started activities are only recorded
 * under Robolectric, so each step takes the intent the profile started for a result, plays the
 * other screen's part (DeviceGallery for the gallery, a written file for the camera, the real
 * uCrop or picker activity) and feeds the result back with receiveResult. Colours are compared at
 * the image centre with a tolerance, since JPEG encoding and scaling shift them slightly.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Changing my avatar from the gallery, the camera or the canned avatars, cropped with uCrop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void eachSourceUploadsTheNewAvatarAndTheHeaderShowsIt() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        DeviceGallery gallery = DeviceGallery.install();
        // A blue avatar is stored before the profile opens, so the first awaitHeader shows the
        // header reflects the backend before any change.
        standIns.backend.setAvatar(me, jpeg(Color.BLUE), "image/jpeg");
        Activity profile = openMyProfile();
        awaitHeader(profile, Color.BLUE);

        // Index 0 is the gallery; its result carries the added image's URI as data.
        Intent pick = chooseSource(profile, 0);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(Color.RED)));
        crop(profile, true);
        // The upload is awaited by colour, so the red picked image is what reached the backend
        // after cropping.
        Bitmap cropped = awaitAvatar(standIns, me, Color.RED);
        assertEquals("the 4:3 image cropped square, at most 256 wide", "256x256", cropped.getWidth() + "x" + cropped.getHeight());
        awaitHeader(profile, Color.RED);

        Intent capture = chooseSource(profile, 1);
        // Index 1 is the camera: the green image is written to the file the capture intent names,
        // and the result comes back OK with no data, leaving the app to read that file.
        DeviceGallery.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        crop(profile, true);
        awaitAvatar(standIns, me, Color.GREEN);
        awaitHeader(profile, Color.GREEN);

        // Index 2 opens the canned picker; the expected colour is read from the app's own
        // avatar_03 drawable, so the check follows that resource.
        pickCanned(profile, 2, true);
        int third = center(BitmapFactory.decodeResource(profile.getResources(), R.drawable.avatar_03));
        awaitAvatar(standIns, me, third);
        awaitHeader(profile, third);
    }

    @Test
    public void aCancelledPickOrCropChangesNothing() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        DeviceGallery gallery = DeviceGallery.install();
        Activity profile = openMyProfile();

        // Three results that must not lead to a crop: a cancelled gallery pick, an OK pick with no
        // data and a cancelled camera capture.
        shadowOf(profile).receiveResult(chooseSource(profile, 0), Activity.RESULT_CANCELED, null);
        shadowOf(profile).receiveResult(chooseSource(profile, 0), Activity.RESULT_OK, null);
        shadowOf(profile).receiveResult(chooseSource(profile, 1), Activity.RESULT_CANCELED, null);
        // Each chooseSource popped its own record, so anything still queued here would be a crop
        // started by one of those results.
        assertNull("a crop after a cancelled pick", shadowOf(profile).getNextStartedActivityForResult());
        shadowOf(profile).receiveResult(chooseSource(profile, 0), Activity.RESULT_OK, new Intent().setData(gallery.add(Color.RED)));
        // A cancelled crop and a dismissed canned picker must not upload either.
        crop(profile, false);
        pickCanned(profile, 0, false);

        // A pick that is kept afterwards is the only upload.
        pickCanned(profile, 0, true);
        awaitAvatar(standIns, me, center(BitmapFactory.decodeResource(profile.getResources(), R.drawable.avatar_01)));
        // Counts uploadFile requests over the whole test, so the one confirmed canned pick must be
        // the only upload.
        assertEquals(1, standIns.backend.requests().stream().filter("uploadFile"::equals).count());
    }

    /** Opens the canned avatars and taps the one at this position, or goes back. */
    private static void pickCanned(Activity profile, int position, boolean confirm) {
        Intent canned = chooseSource(profile, 2);
        // The picker runs as a real activity started from the profile's intent.
        Activity picker = TestSupport.start(canned);
        if (confirm) {
            RecyclerView grid = picker.findViewById(R.id.avatar_recycler_view);
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.avatar_view).performClick();
        } else {
            picker.onBackPressed();
        }
        // Whatever the picker set, including Activity's default RESULT_CANCELED after going back,
        // is handed to the profile as its result.
        shadowOf(profile).receiveResult(canned, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Activity openMyProfile() {
        Activity main = TestSupport.launch();
        main.findViewById(R.id.main_profile_button).performClick();
        Activity profile = TestSupport.startNext(main);
        // Popping every recorded start empties the queue, so the next
        // getNextStartedActivityForResult returns what a source choice starts.
        while (shadowOf(profile).getNextStartedActivityForResult() != null) {
            // drops the record of the screens started so far
        }
        return profile;
    }

    /** Taps the header avatar and the source at this index; returns the intent started for its result. */
    private static Intent chooseSource(Activity profile, int index) {
        profile.findViewById(R.id.author_avatar).performClick();
        // The dialog may appear later, so the test waits for a showing AlertDialog instead of
        // taking the latest dialog at once.
        TestSupport.await("the source dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the row's view, so it is built from the adapter for that index.
        sources.performItemClick(sources.getAdapter().getView(index, null, sources), index, index);
        // Pops exactly one record, the one the chosen source started.
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    /**
     * Runs uCrop's screen from the intent the host started, crops (or goes back) and hands its
     * result to the host.
     */
    static void crop(Activity host, boolean confirm) {
        // The host started uCrop for a result; popping that record gives the intent that starts
        // uCrop's activity.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity crop = TestSupport.start(request.intent);
        UCropView view = crop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The crop menu item only works once uCrop has loaded the image into its view.
        TestSupport.await("the image to crop", () -> view.getCropImageView().getDrawable() != null);
        if (confirm) {
            shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        } else {
            crop.onBackPressed();
        }
        // Waits until uCrop is finishing, by which point its result code and intent are set.
        TestSupport.await("the crop", crop::isFinishing);
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits for an avatar of this colour on the backend stand-in and returns it. */
    private static Bitmap awaitAvatar(StandIns standIns, String me, int color) {
        // A one-slot array lets the lambda hand back the last decoded avatar, since captured
        // locals must be effectively final.
        Bitmap[] avatar = new Bitmap[1];
        TestSupport.await("the avatar upload", () -> {
            byte[] bytes = standIns.backend.user(me).avatar;
            avatar[0] = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Missing bytes or a still-old colour both mean the wait polls again.
            return avatar[0] != null && near(center(avatar[0]), color);
        });
        return avatar[0];
    }

    /** Waits until my profile's header draws its avatar in this colour. */
    private static void awaitHeader(Activity profile, int color) {
        TestSupport.await("the header avatar", () -> {
            View avatar = profile.findViewById(R.id.author_avatar);
            // A width of 0 means the header is not laid out yet, and a bitmap of zero width cannot
            // be created.
            if (avatar.getWidth() == 0) {
                return false;
            }
            Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            avatar.draw(new Canvas(shown));
            return near(center(shown), color);
        });
    }

    static int center(Bitmap bitmap) {
        // For the 64x64 test JPEG this is pixel (32, 32).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Sums the per-channel differences and ignores alpha: (255,0,0) and (250,6,3) differ by 5
        // + 6 + 3 = 14 and count as near, while a sum of 24 or more does not.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    private static byte[] jpeg(int color) {
        // JPEG at quality 100 is still lossy, which is why the colour is later compared with near
        // rather than equality.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
