/*
 * Stands in for the media store as a content provider under the authority media, backed by JPEG
 * files that tests add. add writes a one-colour image into the app's external files directory and
 * appends it to images, whose list index becomes the last segment of the returned content Uri.
 * query and openFile turn that segment back into an index to list or open the file. The list is
 * the only state, so a Uri works only with the provider instance that returned it, and insert,
 * delete and update change nothing.
 */
package com.garveno.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which Robolectric lacks: image files listed under the authority
 * "media" (DATA and DATE_ADDED, newest first; an item's Uri gives its row) and opened by their
 * content Uri.
 */
public final class DeviceGallery extends ContentProvider {

    /**
     * An image's position in this list is its id in the content Uri.
     */
    private final List<File> images = new ArrayList<>();

    /** Registers an empty media store for this test. */
    public static DeviceGallery install() {
        // Robolectric creates the provider and attaches it to the authority; later queries only
        // see images added through the returned instance.
        return Robolectric.setupContentProvider(DeviceGallery.class, "media");
    }

    /** A JPEG image of one colour, written to the device's storage; returns its content Uri. */
    public Uri add(int color) {
        // The name uses the count before adding, so it matches the returned id: the first image is
        // IMG_0.jpg with id 0.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + images.size() + ".jpg");
        write(file, color);
        images.add(file);
        return Uri.parse("content://media/external/images/media/" + (images.size() - 1));
    }

    /** Writes a 400x300 JPEG image of one colour. */
    public static void write(File file, int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; a write failure fails the test as an AssertionError.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_ADDED});
        String id = uri.getLastPathSegment();
        // Counting down from the last added image lists the newest first.
        for (int i = images.size() - 1; i >= 0; i--) {
            // A numeric last segment selects that one row; any other Uri, such as the
            // collection's, lists every image.
            if (id.matches("\\d+") && i != Integer.parseInt(id)) {
                continue;
            }
            // DATE_ADDED is a fixed base plus the index, so an image added later always has the
            // larger value.
            cursor.addRow(new Object[] {images.get(i).getPath(), 1_500_000_000L + i});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens read-only whatever mode is asked for; the last segment must be an index of an
        // added image.
        return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
