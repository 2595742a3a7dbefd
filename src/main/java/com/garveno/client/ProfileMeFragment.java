/*
 * Shows the signed-in user's own profile: a header with counts and avatar above their photo list,
 * built on PaginatedFragment with a MyProfileAdapter. Profile data is reloaded through UserSession
 * on resume, on refresh and after an unpublish. Stats, photo pages, edits and unpublish results
 * arrive as EventBus events that update the adapter. Changing the avatar runs a chain of activity
 * results: a source dialog picks a request code, the picture is cropped with UCrop where needed,
 * and the result is uploaded. After upload, the cached avatar is evicted and the header redrawn.
 */
package com.garveno.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garveno.client.avatar.AvatarSourceDialog;
import com.garveno.client.avatar.AvatarSourceListener;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.avatar.CannedAvatarActivity;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.CameraIntents;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import app.photos.list.MyProfileAdapter;
import app.photos.list.PhotoListAdapter;
import app.model.UserStats;
import app.model.ContentRef;
import app.request.ContentDescriptionQuery;
import app.request.ContentRefCommand;
import app.request.ContentRefQuery;
import app.request.DefaultCommand;
import app.request.AvatarUploadCommand;
import app.request.AvatarUploadQuery;
import app.request.ResponseQuery;
import app.request.UserStatsQuery;
import app.social.PhotoSocialService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ProfileMeFragment extends PaginatedFragment
        implements
        AvatarSourceListener,
        OnUnpublishListener,
        ScrollPositionListener {


    /**
     * Shown while an unpublish request is pending; both unpublish result handlers dismiss it and
     * set it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Host activity, cast in onAttach, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private MyProfileActivity profileActivity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        profileActivity = (MyProfileActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter reserves a header row for the profile summary.
        photoAdapter.setHasHeader(true);

        stopAutoLoad();
        // Reports reaching and leaving the top of the list back to this fragment through
        // ScrollPositionListener.
        photoList.addOnScrollListener(new TopScrollDetector((LinearLayoutManager) photoList.getLayoutManager(), this));

        return result;
    }

    @Override
    public void bindEmptyViews(View view) {

    }


    /**
     * Loading and content states are shown by redrawing the adapter's header rather than separate
     * views.
     */
    @Override
    public void showProgress() {
        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }

    @Override
    public void showContent() {
        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // My profile is loaded again on resume, on refresh and after an unpublish.
        UserSession.INSTANCE.loadMyProfile();
    }


    @Override
    public int getLayoutId() {
        return R.layout.profile_me;
    }

    @Override
    public PhotoListAdapter createAdapter() {
        // The casts to MyProfileAdapter throughout this class depend on this factory returning
        // that type.
        return new MyProfileAdapter(getHostActivity(), this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        UserSession.INSTANCE.loadMyProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyPhotosEventSuccess(ResponseQuery event) {
        // Appends a page of the user's photos, then clears both the fragment's and the adapter's
        // loading flags so the next load can start.
        appendPhotos(event.getResponse());
        loading.set(false);
        ((MyProfileAdapter) photoAdapter).setLoading(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserStatsQuery event) {
        // Stats events for any user reach this subscriber; only those matching the session user's
        // id update the header counts.
        if (event.getUserId().equals(UserSession.INSTANCE.getUserHashId())) {
            UserStats stats = event.getStats();
            ((MyProfileAdapter) photoAdapter).setCounts(
                    stats.followerCount, stats.followeeCount, stats.photoCount);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUnpublishEventSuccess(ContentRefQuery event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // The photo leaves the list at once, and the profile is reloaded so the counts reflect the
        // removal.
        photoAdapter.removePhoto(event.getContentId());


        UserSession.INSTANCE.loadMyProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUnpublishEventFailure(ContentRefCommand event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventSuccess(ContentDescriptionQuery response) {
        photoAdapter.updatePhotoDescription(response.getContentId(), response.getDescription());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyPhotosEventFailure(DefaultCommand event) {

        // On failure the loading flags are still cleared, so a later load can retry.
        loading.set(false);
        ((MyProfileAdapter) photoAdapter).setLoading(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfilePhotoEventSuccess(AvatarUploadQuery event) {
        // Evicting the cached avatar first makes the header refresh fetch the new picture instead
        // of showing the old one.
        AvatarUtils.evictCachedAvatar(UserSession.INSTANCE.getUserHashId());

        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfilePhotoEventFailure(AvatarUploadCommand event) {

    }


    @Override
    void loadPhotos(int page) {
        // Only one request runs at a time; the page argument is not used.
        if (loading.compareAndSet(false, true)) {
            PhotoSocialService.INSTANCE.loadMyPhotos();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        StringBuilder log = new StringBuilder("onActivityResult ");
        log.append("requestCode").append(requestCode).append(" ");
        log.append("result: ").append(resultCode);

        // Only successful results are handled; a cancelled pick, capture or crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {

                Uri resultUri = UCrop.getOutput(result);
                PhotoSocialService.INSTANCE.uploadProfilePhoto(resultUri);
            } else if (requestCode == 3) {
                Uri chosenFileUri = result.getParcelableExtra("chosenUri");

                PhotoSocialService.INSTANCE.uploadProfilePhoto(chosenFileUri);
            } else {
                File cropFile = AvatarUtils.getTempCropAvatarFile();
                Uri destinationUri = Uri.fromFile(cropFile);
                Uri originalFileUri = null;
                boolean handleResult = false;
                // Request 1 reads the picked image from the result data, so it needs a non-null
                // result. Request 2 captured into the temp avatar file, so that file is the source
                // and the result may be null.
                if (requestCode == 1 && result != null) {
                    handleResult = true;
                    originalFileUri = result.getData();
                } else if (requestCode == 2) {
                    handleResult = true;
                    originalFileUri = Uri.fromFile(AvatarUtils.getTempMyAvatarFile());
                }
                if (handleResult) {
                    UCrop.Options options = new UCrop.Options();
                    options.setActiveWidgetColor(getResources().getColor(R.color.blue_primary));
                    options.setToolbarWidgetColor(getResources().getColor(R.color.white_full));
                    options.setToolbarColor(getResources().getColor(R.color.blue_primary));
                    options.setStatusBarColor(getResources().getColor(R.color.blue_primary_statusbar));
                    options.setCircleDimmedLayer(true);

                    // Crops to a square of at most 256 by 256 into the temp crop file; the crop
                    // returns here as UCrop.REQUEST_CROP.
                    UCrop.of(originalFileUri, destinationUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(256, 256)
                            .withOptions(options)
                            .start(getContext(), this);
                }
            }
        }
    }

    @Override
    public void onAvatarChangeRequested() {
        AvatarSourceDialog imageSourceDialog = AvatarSourceDialog.newInstance(this);
        imageSourceDialog.show(getHostActivity().getSupportFragmentManager(), "avatar_builder_tag");
    }

    @Override
    public void onSourceChosen(int sourceType) {
        // Source types map to request codes 1 to 3, which onActivityResult branches on; any other
        // value does nothing.
        switch (sourceType) {
            case 1: {
                Intent getPhotoIntent = CameraIntents.getDefaultIntent();
                startActivityForResult(getPhotoIntent, 1);
                break;

            }
            case 2: {
                Intent getPhotoIntent = CameraIntents.createImageCaptureIntent(AvatarUtils.getTempMyAvatarFile());
                startActivityForResult(getPhotoIntent, 2);
                break;
            }
            case 3: {
                Intent getPhotoIntent = new Intent(getContext(), CannedAvatarActivity.class);
                startActivityForResult(getPhotoIntent, 3);
                break;
            }
        }
    }

    @Override
    public void onUnpublish(String contentId) {
        // The dialog is indeterminate and stays up until one of the unpublish result events
        // arrives.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getString(R.string.unpublish_waiting));
        progressDialog.show();

        ContentRef contentRef = new ContentRef(contentId);
        PhotoSocialService.INSTANCE.unpublishPhoto(contentRef);
    }

    @Override
    public void onScrolledToTop() {
        // The toolbar is flat at the top of the list and raised once scrolled away. Both are
        // skipped until onAttach has set profileActivity.
        if (profileActivity != null) {
            profileActivity.updateToolbarElevation(0);
        }
    }

    @Override
    public void onScrolledAway() {
        if (profileActivity != null) {
            profileActivity.updateToolbarElevation(4);
        }
    }
}
