/*
 * Robolectric tests for making a post: picking from the device gallery in the composer, cropping,
 * choosing a filter in the editor, adding a caption, publishing, and seeing the upload reach the
 * backend and the top of the feed. `DeviceGallery.install()` supplies solid-colour gallery images.
 * NATIVE graphics mode makes bitmaps hold real pixels, so `AvatarTest.center` and `near` can check
 * colours after each step. Robolectric does not run activities it is asked to start. The tests
 * start them by hand from the recorded intents and feed results back with `receiveResult`.
 */
package com.garveno.client;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.PhotoBackend;
import standin.StandIns;

import static com.garveno.client.AvatarTest.center;
import static com.garveno.client.AvatarTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a photo of the device's gallery, cropped and filtered in the filter editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void aGalleryPhotoCroppedAndFilteredIsPublishedAtTheTopOfTheFeed() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        DeviceGallery gallery = DeviceGallery.install();
        // Two images, blue then red. After the channel-swapping filter the result is green, so the
        // image at grid position 0 is the red one, added last.
        gallery.add(Color.BLUE);
        gallery.add(Color.RED);
        // Granting up front skips the permission request, which the second test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity main = TestSupport.launch();
        main.findViewById(R.id.main_new_photo_button).performClick();
        Activity composer = TestSupport.startNext(main);
        RecyclerView grid = composer.findViewById(R.id.photo_list);
        // The child count matters too: `findViewHolderForAdapterPosition` returns null until the
        // row is laid out.
        TestSupport.await("the gallery", () -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The Next item exists only once an image is selected; without a selection it stays
        // absent, as the second test asserts.
        TestSupport.await("Next", () -> shadowOf(composer).getOptionsMenu().findItem(R.id.composer_next_item) != null);
        shadowOf(composer).clickMenuItem(R.id.composer_next_item);
        ((EditText) composer.findViewById(R.id.upload_caption)).setText(" red at #dusk ");
        composer.findViewById(R.id.edit_button).performClick();
        AvatarTest.crop(composer, true);

        // The filter at position 2 swaps the channels: red to green, green to blue, blue to red.
        ShadowActivity.IntentForResult edit = shadowOf(composer).getNextStartedActivityForResult();
        // The filter editor is started from the recorded intent, and its result is later handed
        // back to the composer by hand.
        Activity editor = TestSupport.start(edit.intent);
        RecyclerView filters = editor.findViewById(R.id.filter_editor_previews);
        assertEquals(18, filters.getAdapter().getItemCount());
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(editor).clickMenuItem(R.id.filter_done_item);
        Uri filtered = shadowOf(editor).getResultIntent().getParcelableExtra("response_uri");
        // The picked red image through the channel swap (red to green) comes out green in the file
        // named by the "response_uri" extra.
        assertTrue(near(Color.GREEN, center(BitmapFactory.decodeFile(filtered.getPath()))));
        shadowOf(composer).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        shadowOf(composer).clickMenuItem(R.id.publish_item);
        // The composer finishes when publish is clicked, but the upload can complete later, hence
        // the separate wait.
        TestSupport.await("the composer to close", composer::isFinishing);
        TestSupport.await("the upload", () -> !standIns.backend.photosOf(me).isEmpty());
        // Index 0 is the only photo of this freshly signed-in user.
        PhotoBackend.Photo photo = standIns.backend.photosOf(me).get(0);
        assertEquals("red at #dusk", photo.description);
        Bitmap image = BitmapFactory.decodeByteArray(photo.image, 0, photo.image.length);
        assertTrue(near(Color.GREEN, center(image)));
        // Equal width and height show the crop reached the uploaded bytes, not only the preview.
        assertEquals("cropped square", image.getWidth(), image.getHeight());

        RecyclerView feed = main.findViewById(R.id.photo_list);
        TestSupport.await("the photo at the top of the feed", () -> {
            // The top view holder may still be null, or hold an older row, while the feed
            // refreshes, so both cases keep the wait going.
            RecyclerView.ViewHolder top = feed.findViewHolderForAdapterPosition(0);
            TextView caption = top == null ? null : top.itemView.findViewById(R.id.photo_info_description);
            return caption != null && caption.getText().toString().equals("red at #dusk");
        });
    }

    @Test
    public void theGalleryAsksForStorageAndSaysWhenItHasNoImages() {
        TestSupport.signIn(TestSupport.standIns());
        DeviceGallery.install();
        Activity main = TestSupport.launch();
        // With no photos the feed shows an empty-state button that also opens the composer.
        Button empty = main.findViewById(R.id.empty_list_button);
        TestSupport.await("the empty feed", empty::isShown);
        empty.performClick();
        Activity composer = TestSupport.startNext(main);

        // No permission was granted, so the composer's first request must be for external storage.
        ShadowActivity.PermissionsRequest asked = shadowOf(composer).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant is set on the application
        // and the callback is called directly with GRANTED.
        composer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        TextView headline = composer.findViewById(R.id.empty_list_headline);
        TestSupport.await("the empty gallery", () -> headline.getText().toString().equals(composer.getString(R.string.gallery_empty_title)));
        assertTrue(headline.isShown());
        // A gallery with no images never enables Next.
        assertNull("Next without a selection", shadowOf(composer).getOptionsMenu().findItem(R.id.composer_next_item));
    }

    /** The caption screen the system recreates still publishes the picked image. */
    @Test
    public void aRecreatedCaptionScreenPublishesThePickedImage() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        DeviceGallery.install().add(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = TestSupport.launch();
        main.findViewById(R.id.main_new_photo_button).performClick();
        // Building the composer through a controller from the recorded intent lets the test call
        // `recreate()` on it.
        ActivityController<ComposerActivity> controller = Robolectric.buildActivity(ComposerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView grid = controller.get().findViewById(R.id.photo_list);
        TestSupport.await("the gallery", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        TestSupport.await("Next", () -> shadowOf(controller.get()).getOptionsMenu().findItem(R.id.composer_next_item) != null);
        shadowOf(controller.get()).clickMenuItem(R.id.composer_next_item);

        // Recreated after Next, so the picked image must survive the saved state for publish to
        // upload it.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.publish_item);
        TestSupport.await("the upload", () -> !standIns.backend.photosOf(me).isEmpty());
        PhotoBackend.Photo photo = standIns.backend.photosOf(me).get(0);
        // The uploaded bytes are still the red image picked before recreation.
        assertTrue(near(Color.RED, center(BitmapFactory.decodeByteArray(photo.image, 0, photo.image.length))));
    }
}
