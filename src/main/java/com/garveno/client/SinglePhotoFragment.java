/*
 * Shows one photo, identified by the content id in the arguments, by reusing the paginated list
 * with a single-item request. onCreate also clears notifications for that content. loadPhotos
 * ignores its page argument and asks for the photo by id. Failure events are filtered by this id,
 * while the success handler accepts any ContentResponseQuery.
 */
package com.garveno.client;

import android.os.Bundle;

import app.model.ContentRequest;
import app.model.SearchResponse;
import app.request.ContentIdCommand;
import app.request.ContentResponseQuery;
import app.social.PhotoSocialService;

import com.garveno.client.notifications.NotificationHelper;

import org.greenrobot.eventbus.ThreadMode;

public final class SinglePhotoFragment extends PaginatedFragment {

    public String contentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fixedSource = true;
        cacheable = true;
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, unlike the flags above, which must come before it.
        contentId = getArguments().getString("bundle_single_photo_key");

        NotificationHelper.INSTANCE.clearForContent(getContext(), contentId);
    }

    @Override
    void loadPhotos(int page) {
        if (loading.compareAndSet(false, true)) {
            showLoading(getString(R.string.list_loading_title));
            ContentRequest request = new ContentRequest(contentId);
            PhotoSocialService.INSTANCE.loadPhoto(request);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSinglePhotoFailure(ContentIdCommand event) {

        // Other content ids are ignored, so a failure for another photo leaves this screen
        // unchanged.
        if (event.getContentId().equals(contentId)) {
            showLoadError();
            loading.set(false);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSinglePhotoSuccess(ContentResponseQuery event) {

        SearchResponse response = event.getResponse();
        // With fewer than 20 hits, appendPhotos ends paging, so scrolling does not request again.
        appendPhotos(response);

        if (photos.isEmpty()) {
            showMessage(getString(R.string.search_publisher_empty_title), "", null, null);
        }
        loading.set(false);
    }
}
