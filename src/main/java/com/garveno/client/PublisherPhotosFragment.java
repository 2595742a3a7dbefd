/*
 * Paginated list of one publisher's photos. loadPhotos asks the social service for a page of 20,
 * and success or failure events for this author append photos, show the empty or error message and
 * release the loading flag.
 */
package com.garveno.client;

import android.os.Bundle;

import app.model.PublisherPageRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.request.PublisherCommand;
import app.request.PublisherResponseQuery;
import app.social.PhotoSocialService;

public final class PublisherPhotosFragment extends PaginatedFragment
{
    private String authorId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        authorId = bundle.getString("author_id");
        // These base-class flags are assigned before super.onCreate is called.
        fixedSource = false;
        cacheable = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    void loadPhotos(int page)
    {
        // Only one request runs at a time: a call while loading does nothing, and the event
        // handlers below clear the flag.
        if(loading.compareAndSet(false, true)) {
            PublisherPageRequest request = new PublisherPageRequest(authorId, page, 20);
            PhotoSocialService.INSTANCE.loadPublisherPhotos(request);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherPhotosEventFailure(PublisherCommand evt) {
        // Results for other publishers share the same event type, so only events naming this
        // author are handled.
        if(evt.getPublisher().equals(authorId)) {
            showLoadError();
            loading.set(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherPhotosEventSuccess(PublisherResponseQuery evt) {
        if(evt.getPublisher().equals(authorId)) {
            appendPhotos(evt.getResponse());
            photoCount = photos.size();
            if (photos.isEmpty()) {
                showMessage(getString(R.string.search_publisher_empty_title), "", null, null);
            }
            loading.set(false);
        }
    }
}
