/*
 * Drives the home photo feed on top of PaginatedFragment, paging backwards in time with a
 * timestamp cursor. loadPhotos sends a feed request for the cursor and sets the shared loading
 * flag. Results come back as EventBus events: on success, the handler appends photos, moves the
 * cursor to the last photo's timestamp and clears the flag; on failure, it shows an empty or error
 * message and clears the flag. Scroll positions drive analytics every fifth item and the insertion
 * of native ads.
 */
package com.garveno.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.garveno.client.global.Photo;
import com.garveno.client.global.PhotoInput;
import com.garveno.client.utils.AnalyticsTracker;

import app.model.TimedPage;
import app.request.PublishPhotoQuery;
import app.request.FriendFinderQuery;
import app.request.FeedPageQuery;
import app.request.StatusResult;
import app.request.FollowQuery;
import app.social.PhotoSocialService;

import ads.AdvertisingIdHelper;

import prefs.Prefs;

import org.joda.time.DateTime;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HomeFeedFragment extends PaginatedFragment implements View.OnClickListener {


    /**
     * Static, so every instance shares it. onCreate and resetPaging set it back to the current
     * time, so the next request starts from the newest photos.
     */
    private static DateTime feedCursor = new DateTime();
    /**
     * Highest position already reported to analytics; reset to 0 each time the view is created.
     */
    private int lastTrackedPosition = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);


        lastTrackedPosition = 0;

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        feedCursor = new DateTime();
        fixedSource = false;

        super.onCreate(savedInstanceState);
        AdvertisingIdHelper.INSTANCE.prepareAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventSuccess(FeedPageQuery responseQuery) {
        // Background responses leave the list and the loading flag untouched.
        if (!responseQuery.isBackground()) {
            appendPhotos(responseQuery.getResponse());

            if (this.photos.isEmpty()) {
                showMessage(
                        getString(R.string.empty_feed_title),
                        getString(R.string.empty_feed_body),
                        getString(R.string.get_started),
                        this);
            } else {
                Photo last = this.photos.get(this.photos.size() - 1);
                if (last != null) {
                    // The next page request starts from this photo's timestamp, so paging
                    // continues where the list ends.
                    feedCursor = new DateTime(last.timestamp);
                }

                Photo first = this.photos.get(0);
                if (first != null) {
                    // Stores the newest photo's id in Prefs under last_seen_feed_photo.
                    Prefs.putString("last_seen_feed_photo", first.contentId);
                }

                // Ads are preloaded only once the list holds five or more photos.
                if (this.photos.size() > 4) {
                    AdvertisingIdHelper.INSTANCE.preloadAds();
                }
            }
            loading.set(false);

        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventFailure(StatusResult result) {
        super.onFeedEventFailure(result);
        if (!result.isBackground()) {
            if (StatusResult.ErrorKind.EMPTY.equals(result.getStatus())) {
                showMessage(
                        getString(R.string.empty_feed_title),
                        getString(R.string.empty_feed_body),
                        getString(R.string.get_started),
                        this);
            } else {
                showLoadError();
            }

            loading.set(false);

        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(FollowQuery userQuery) {
        super.onUserFollowEventSuccess(userQuery);
        // After a follow, an empty feed is refreshed so the followed user's photos can appear.
        if (photoAdapter.getItemCount() == 0) refreshWithSpinner();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFriendFinderSuccess(FriendFinderQuery friendFinderQuery) {
        boolean foundFriends = false;
        if (friendFinderQuery.getFlag()) {
            foundFriends = true;
        }

        if (foundFriends) {

            refreshWithSpinner();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishPhotoEventSuccess(PublishPhotoQuery publishQuery) {
        addPhoto(publishQuery.getPhotoInput());
    }

    @Override
    void loadPhotos(int page) {
        // compareAndSet lets only one request run at a time. Calls made while loading is true do
        // nothing until a result handler clears the flag.
        if (loading.compareAndSet(false, true)) {
            showLoading(getString(R.string.feed_loading_title));

            TimedPage timedPage = new TimedPage(PhotoSocialService.INSTANCE.serializeQuery(feedCursor), 20);
            PhotoSocialService.INSTANCE.loadFeedPage(timedPage, false);

        }
    }

    @Override
    public void resetPaging() {
        super.resetPaging();
        feedCursor = new DateTime();
    }

    @Override
    public void onClick(View view) {
        // The empty-feed message is shown with this fragment as its listener, so its button lands
        // here and opens the new photo screen.
        switch (view.getId()) {
            case R.id.empty_list_button:
                GarvenoMainActivity mainActivity = (GarvenoMainActivity) getHostActivity();
                mainActivity.openNewPhotoScreen();
                break;
        }
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);

        // Reports every fifth position, but only when moving past the last one reported. For
        // example, after 10 is reported, scrolling back to 5 reports nothing, while reaching 15
        // does.
        if ((position > lastTrackedPosition) && (position % 5 == 0)) {
            lastTrackedPosition = position;
            AnalyticsTracker.INSTANCE.trackScrollPosition(position, "HomeList");
        }

        if (position > photoAdapter.getAdPosition()) {

            // Past the adapter's ad position and with at least four photos, tries an ad at
            // positions 2, 10, 18 and so on. The insert is posted to the handler so it runs after
            // this callback, and it is skipped when no ad is ready.
            if (photos.size() >= 4 && (position - 2) % 8 == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeAd newAd = AdvertisingIdHelper.INSTANCE.getNativeAd();
                        if (newAd != null) {
                            photoAdapter.insertAd(newAd);
                        }
                    }
                });
            }
        }
    }

    public void addPhoto(PhotoInput content) {
        Photo draft = Photo.fromDraft(content);
        // Adds the draft at index 0 of both the list and the adapter, so the two keep the same
        // order.
        photos.add(0, draft);
        photoAdapter.addPhotoToTop(draft);
    }
}
