/*
 * Helpers for user avatars. They build avatar URLs from a template, load or prefetch them through
 * Fresco and evict them from its cache. They also copy picked images into the app cache as scaled
 * files and upload a random bundled drawable. Every URL-based method replaces each "*" in the
 * template from avatarUrl with the user id.
 */
package com.garveno.client.avatar;

import android.content.Context;
import android.net.Uri;

import app.social.PhotoSocialService;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.utils.PublishImageUtil;
import com.garveno.client.utils.SdkVersionUtil;

import share.ShareImageUtils;

import java.io.File;

public final class AvatarUtils {

    // The "*" is replaced with the user's id
    private static final String AVATAR_URL = "http://s3.amazonaws.com/example-bucket/*/picture";

    /**
     * The avatar URL template: the system property garveno.avatar.url, read on each use,
     * overrides the default.
     */
    private static String avatarUrl() {
        return System.getProperty("garveno.avatar.url", AVATAR_URL);
    }

    static final int[] avatarResIds = new int[] {
            R.drawable.avatar_01,
            R.drawable.avatar_02,
            R.drawable.avatar_03,
            R.drawable.avatar_04,
            R.drawable.avatar_05,
            R.drawable.avatar_06,
            R.drawable.avatar_07,
            R.drawable.avatar_08
    };

    /**
     * Removing the cached entry for this URL makes the next load fetch the image again.
     */
    public static void evictCachedAvatar(String userHashId) {
        String uri = avatarUrl().replace("*", userHashId);
        Fresco.getImagePipeline().evictFromCache(Uri.parse(uri));
    }

    public static void loadAvatar(CircularImageView view, String userId) {
        // A null or empty id leaves the view unchanged.
        if(null != userId && !userId.isEmpty()) {
            String uri = avatarUrl().replace("*", userId);
            loadAvatar(view, Uri.parse(uri));
        }
    }

    public static void loadAvatar(CircularImageView view, Uri uri ) {
        if(uri != null) {
            // Uses Fresco's small-image cache. The old controller is passed so the view can reuse
            // it.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .build();
            view.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setTapToRetryEnabled(false)
                            .setOldController(view.getController())
                            .build());
        }
    }

    /**
     * Fetches and decodes the avatar at size by size without binding it to a view. The
     * subscriber's callbacks run through the UI-thread executor.
     */
    public static void prefetchAvatar(Context context, String userId, int size, DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        String uri = avatarUrl().replace("*", userId);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setAutoRotateEnabled(false)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(size, size))
                .build();


        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Both temp files use fixed names in the external cache directory, so every call returns the
     * same path.
     */
    public static File getTempMyAvatarFile() {
        return new File(GarvenoApplication.getContext().getExternalCacheDir(), "tempMyAvatar.jpg");
    }

    public static File getTempCropAvatarFile() {
        return new File(GarvenoApplication.getContext().getExternalCacheDir(), "tempCropAvatar.jpg");
    }

    /**
     * Creates tempMyAvatar.<ext> in the internal cache and has ShareImageUtils fill it from
     * imageUri. Anything that is not a res: URI is then rescaled to a separate file. With a null
     * media type the extension is jpeg.
     */
    public static File copyAvatarToCache(Uri imageUri, String mediaType)
    {
        Context context = GarvenoApplication.getContext();
        // The media type's subtype becomes the file extension
        String ext = mediaType;
        if(null != mediaType) {
            String[] parts = mediaType.split("/");
            if(parts.length > 0) {
                // For example, image/png gives png, and a type with no slash is used whole.
                ext = parts[parts.length - 1];
            }
        } else {
            ext = "jpeg";
        }

        File tempAvatarFile = new File(context.getCacheDir(), "tempMyAvatar." + ext);
        try {
            tempAvatarFile.createNewFile();
        } catch (Exception e) {
            e.getMessage();
        }

        tempAvatarFile = ShareImageUtils.resolveToFile( imageUri, tempAvatarFile );

        // Bundled res: drawables are returned as resolved, without rescaling.
        if( null != tempAvatarFile && !imageUri.getScheme().equals("res") ) {
            tempAvatarFile = scaleAvatarFile(Uri.fromFile(tempAvatarFile), ext);
        }
        return tempAvatarFile;
    }

    private static File scaleAvatarFile(Uri inputUri, String ext) {
        Context context = GarvenoApplication.getContext();
        File scaledFile = new File( context.getCacheDir(), "tempMyAvatarScaled." + ext );
        // 512 is passed to rescaleUriToFile along with the target path.
        String scaledPath = PublishImageUtil.rescaleUriToFile( 512, inputUri, scaledFile.getAbsolutePath() );

        // When rescaling returns null, the intended scaledFile is returned instead.
        return scaledPath != null ? new File(scaledPath) : scaledFile;
    }

    public static void selectRandomAvatar() {
        int avatarResId = avatarResIds[SdkVersionUtil.randomInt(0, avatarResIds.length - 1)];
        Uri uri = Uri.parse("res:///" + avatarResId);
        PhotoSocialService.INSTANCE.uploadProfilePhoto(uri);
    }
}
