/*
 * The gallery fragment is added once and found again by tag after re-creation. The upload fragment
 * goes onto the back stack over the hidden gallery, so Back returns to the picker with its
 * selection intact. Whether the upload fragment exists decides whether Next is offered, so each
 * change to the stack is followed by supportInvalidateOptionsMenu.
 */
package com.garveno.client;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;

/**
 * Publishing a photo: first GalleryFragment picks an image, then (Next) UploadFileFragment takes
 * the caption, crop and filters and publishes. The screen closes once publishing has started.
 */
public class ComposerActivity extends BaseActivity implements
        GalleryFragment.PhotoSelectionListener, UploadFileFragment.PublishListener {

    /**
     * The tags let onCreate find the gallery again and let isUploadShown detect the upload step.
     */
    private static final String TAG_GALLERY = "composer_gallery";
    private static final String TAG_UPLOAD = "composer_upload";

    /**
     * Always set by the end of onCreate, either found by tag or newly added, so the later
     * callbacks use it without a null check.
     */
    private GalleryFragment galleryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composer_act);

        Toolbar toolbar = (Toolbar) findViewById(R.id.composer_toolbar);
        toolbar.setTitle(R.string.composer_title);
        Drawable up = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(up.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(up);
        setSupportActionBar(toolbar);

        galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(TAG_GALLERY);
        // On re-creation the fragment manager restores the gallery, so a new one is added, and the
        // start tracked, only on first creation.
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.composer_container, galleryFragment, TAG_GALLERY).commit();
            AnalyticsTracker.INSTANCE.trackGalleryStarted();
        }
    }

    /** Next shows only while the gallery is on screen and has a selection. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isUploadShown is checked first because the hidden gallery still holds its selection
        // while the upload step is showing.
        if (!isUploadShown() && galleryFragment.hasSelectedPhoto()) {
            getMenuInflater().inflate(R.menu.menu_composer, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.composer_next_item) {
            showUpload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhotoSelectionChanged() {
        AnalyticsTracker.INSTANCE.trackGallerySelected();
        // Re-runs onCreateOptionsMenu so that Next appears or disappears with the selection.
        supportInvalidateOptionsMenu();
    }

    /** GalleryFragment asks for the storage permission through the activity; its answer goes back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        galleryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called on the thread that posted the PublishStarted (PhotoSocialService.publishPhoto's);
     * the upload goes on without this screen.
     */
    @Override
    public void onPublishRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the upload step is popped the gallery shows again, so the menu is rebuilt to bring
        // Next back; on the first screen super finishes the activity instead.
        supportInvalidateOptionsMenu();
    }

    private void showUpload() {
        // Reads the selected uri at the moment Next is pressed; Next is only offered while a
        // selection exists.
        UploadFileFragment uploadFragment = UploadFileFragment.newInstance(
                galleryFragment.getSelectedUri(), UserSession.INSTANCE.getUserHashId());
        // hide keeps the gallery and its selection alive under the upload fragment, and
        // addToBackStack lets Back undo both steps together.
        getSupportFragmentManager().beginTransaction()
                .hide(galleryFragment)
                .add(R.id.composer_container, uploadFragment, TAG_UPLOAD)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(TAG_UPLOAD)
                .commit();
        // Runs the commit now, so that isUploadShown already finds the upload fragment when the
        // menu is rebuilt on the next line.
        getSupportFragmentManager().executePendingTransactions();
        supportInvalidateOptionsMenu();
    }

    private boolean isUploadShown() {
        return getSupportFragmentManager().findFragmentByTag(TAG_UPLOAD) != null;
    }
}
