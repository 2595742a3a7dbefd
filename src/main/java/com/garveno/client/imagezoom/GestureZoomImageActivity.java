/*
 * Shows one photo full screen in a GestureImageView. The Photo arrives as a Parcelable extra, its
 * URI is decoded through the Fresco image pipeline, and the subscriber puts the finished bitmap
 * into the view. The reference to the decoded image is kept from delivery until onDestroy, and
 * onStop cancels the view's animations.
 */
package com.garveno.client.imagezoom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.R;
import com.garveno.client.global.Photo;

public class GestureZoomImageActivity extends AppCompatActivity {

    private static final String TAG = GestureZoomImageActivity.class.getSimpleName();

    private Photo photo;
    private GestureImageView imageView;
    private CloseableReference<CloseableImage> imageReference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once and imageView
        // stays null.
        if (extras != null) {
            // The key must match the one the launching code uses to put the Photo into the intent.
            this.photo = extras.getParcelable("bundle_display_photo");
            setContentView(R.layout.full_image_view);
            imageView = (GestureImageView) findViewById(R.id.gesture_image_view);

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(this.photo.uri)
                    .setProgressiveRenderingEnabled(false)
                    .build();

            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);

            BaseDataSubscriber subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (!dataSource.isFinished()) {
                        return;
                    }
                    // Held in a field so the bitmap stays valid while shown; released in onDestroy.
                    imageReference = dataSource.getResult();
                    try {
                        CloseableImage result = imageReference.get();
                        // Only static bitmaps are shown; any other kind of CloseableImage leaves
                        // the view empty.
                        if (result instanceof CloseableBitmap) {
                            Bitmap bitmap = ((CloseableBitmap) result).getUnderlyingBitmap();
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        // the image cannot be shown; leave the view empty
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // no-op
                }

            };
            // The UI-thread executor runs the callbacks on the main thread, as setImageBitmap
            // requires, and runs them directly when delivery already happens there.
            dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());

        } else {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // imageView is null when onCreate finished early for lack of extras.
        if (imageView !=null) {
            imageView.cancelAllAnimations();
        }
    }

    /**
     * The view shows the bitmap until the screen is gone, so the reference is closed only here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeSafely accepts null. Clearing the field afterwards keeps a second call from
        // closing the same reference twice.
        CloseableReference.closeSafely(imageReference);
        imageReference = null;
    }
}
