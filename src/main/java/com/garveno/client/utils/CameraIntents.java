/*
 * Builds intents for getting a picture. One hands back the pick-image intent from
 * CommentListIntents; the other asks a camera app to save a photo into a given file, or gives null
 * when the file is null.
 */
package com.garveno.client.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import navigation.CommentListIntents;

import java.io.File;

public final class CameraIntents {

    public static Intent getDefaultIntent() {
        return CommentListIntents.createPickImageIntent();
    }

    public static Intent createImageCaptureIntent(final File photoFile) {
        Intent intent = null;
        if (photoFile == null) {
            return intent;
        }

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Passed as EXTRA_OUTPUT, this file URI tells the camera app where to write the full
        // image.
        Uri imageUri = Uri.fromFile(photoFile);
        new StringBuilder().append("cameraUri; ").append(imageUri).toString();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

}
