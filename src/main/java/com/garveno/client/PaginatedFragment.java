/*
 * Base for photo-list fragments that load results page by page. It adds pull-to-refresh and
 * scroll-triggered loading on top of PhotoGridFragment, and each subclass supplies the request in
 * loadPhotos. onCreateView wires the SwipeRefreshLayout and an EndlessScrollListener and registers
 * with the EventBus, and onDestroyView undoes this. A subclass posts a request from loadPhotos and
 * passes the response event to appendPhotos. appendPhotos adds the hits to the inherited photos
 * list and adapter, ends paging on a short page and stops the spinner. Like, flag and follow
 * events from the bus go to the adapter so rows already shown stay current.
 */
package com.garveno.client;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.FlagStatus;
import app.model.LikeStatus;
import app.model.SearchHit;
import app.model.SearchHits;
import app.model.SearchResponse;
import app.model.UserSummary;
import app.photos.list.PhotoFeedAdapter;
import app.photos.list.PhotoListAdapter;
import app.request.BasicCommand;
import app.request.FlagStatusQuery;
import app.request.LikeStatusQuery;
import app.request.PublisherCommand;
import app.request.StatusResult;
import app.request.UnfollowQuery;
import app.request.FollowQuery;
import app.request.UserStatsQuery;

import com.garveno.client.global.Photo;
import com.garveno.client.global.UserSession;

import contacts.ContactUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PaginatedFragment extends PhotoGridFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. The bus handlers and appendPhotos call it
     * directly, so bus registration covers the same window.
     */
    SwipeRefreshLayout refreshLayout;
    protected EndlessScrollListener loadMoreListener;
    /**
     * Both flags are passed to PhotoFeedAdapter in createAdapter. Subclasses assign them in
     * onCreate before calling super.onCreate.
     */
    protected boolean cacheable = true;
    protected boolean fixedSource = false;
    /**
     * Once stopAutoLoad clears this, a later refresh in appendPhotos does not turn load-more back
     * on.
     */
    private volatile boolean autoLoadEnabled = true;

    @Override
    public void onDestroyView() {
        // Unregistering before refreshLayout is nulled below keeps bus events from reaching
        // handlers that use it.
        EventBus
                .getDefault()
                .unregister(this);

        super.onDestroyView();
        refreshLayout = null;
        loadMoreListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = super.onCreateView(inflater, container, savedInstanceState);
        // This relies on the layout from getLayoutId containing photo_swipe_container.
        refreshLayout = (SwipeRefreshLayout)theView.findViewById(R.id.photo_swipe_container);

        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.caltaren_gradient_light_blue),
                getResources().getColor(R.color.caltaren_gradient_pink),
                getResources().getColor(R.color.caltaren_gradient_teal),
                getResources().getColor(R.color.caltaren_gradient_blue));

        refreshLayout.setOnRefreshListener(this);

        // The cast needs photoList to use a LinearLayoutManager. onLoadMore asks for more only
        // when no load is in flight and the end has not been reached. It passes photoCount as the
        // page argument, which SearchResultFragment sets to photos.size(), for example 40 after
        // two full pages.
        loadMoreListener = new EndlessScrollListener((LinearLayoutManager) photoList.getLayoutManager(), 2) {
            @Override
            public void onLoadMore() {
                if (!PaginatedFragment.this.isLoading() && !PaginatedFragment.this.endReached) {
                    PaginatedFragment.this.loadPhotos(PaginatedFragment.this.photoCount);
                }
            }
        };
        photoList.addOnScrollListener(loadMoreListener);

        // Registration comes last, once refreshLayout exists for the handlers to use.
        EventBus
                .getDefault()
                .register(this);

        return theView;
    }

    /**
     * Turns off scroll-driven paging for the rest of the view's life: the scroll listener is
     * removed, load-more is disabled, and the flag stops appendPhotos from re-enabling it. Needs
     * photoList, so call it only after onCreateView.
     */
    public void stopAutoLoad() {
        autoLoadEnabled = false;

        photoList.removeOnScrollListener(loadMoreListener);
        disableLoadMore();
    }

    /**
     * Clears the list before reloading. Because the spinner is showing, appendPhotos then replaces
     * the adapter contents with the new page instead of appending.
     */
    @Override
    public void onRefresh() {
        resetPaging();
        photos.clear();
        loadPhotos(photoCount);
    }

    /**
     * Posting runs the refresh after the layout has processed pending work. Setting refreshing
     * first makes appendPhotos take its replace branch. Does nothing while the view is not
     * created.
     */
    public void refreshWithSpinner() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(true);
                    PaginatedFragment.this.onRefresh();
                }
            });
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventFailure(StatusResult error) {
        // Only non-background failures stop the spinner; background ones leave it showing.
        if (!error.isBackground()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Any BasicCommand on the bus stops the spinner. In SearchResultFragment this runs together
     * with its own onSearchFailure for the same event.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEventFailure(BasicCommand error) {
        refreshLayout.setRefreshing(false);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchByPublisherEventFailure(PublisherCommand error) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Updates the row matching contentId with the new liked state and count.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoLikeEventSuccess(LikeStatusQuery event) {
        LikeStatus likeStatus = event.getLikeStatus();
        photoAdapter.updatePhotoLike(likeStatus.contentId, likeStatus.liked, likeStatus.likeCount);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoFlagEventSuccess(FlagStatusQuery event) {
        FlagStatus flagStatus = event.getFlagStatus();
        photoAdapter.updatePhotoFlagged(flagStatus.contentId, flagStatus.flagged);
    }

    /**
     * Marks rows for this user as followed; the unfollow handler below passes false.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(FollowQuery event) {
        photoAdapter.notifyPhotoChanged(event.getUserId(), true);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnfollowEventSuccess(UnfollowQuery event) {
        photoAdapter.notifyPhotoChanged(event.getUserId(), false);
    }

    /**
     * Runs only for the signed-in user's own stats. Each followee handle is marked as followed, so
     * rows reflect follows loaded with the profile.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserStatsQuery event) {
        if (event.getUserId().equals(UserSession.INSTANCE.getUserHashId())) {
            for (UserSummary summary : event.getStats().followeeInfo) {
                photoAdapter.notifyPhotoChanged(summary.userHandle, true);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.feature_fragment;
    }

    @Override
    public PhotoListAdapter createAdapter() {
        return new PhotoFeedAdapter(getActivity(), this, fixedSource, cacheable);
    }

    /**
     * Each hit becomes a Photo that goes into both photos and this page's loadedPhotos, and the
     * owner's display name is stored through ContactUtils. During a refresh the adapter gets the
     * whole photos list; otherwise it gets only this page.
     */
    protected void appendPhotos(SearchResponse response) {
        SearchHits searchHits = response.hits;

        List<Photo> loadedPhotos = new ArrayList<>();
        new StringBuilder("loaded: ").append(searchHits.hits.length);
        if (searchHits.hits.length > 0) {
            for (SearchHit hit : searchHits.hits) {
                Photo photo = Photo.fromResponse(hit);
                loadedPhotos.add(photo);
                photos.add(photo);
                ContactUtils.putCustomName(photo.ownerHash, photo.displayName);
            }
            // A pull-to-refresh replaces the list, otherwise the page is appended
            if (refreshLayout.isRefreshing()) {
                photoAdapter.setPhotos(photos, true);
                // A refresh starts paging over, so load-more is re-enabled after an earlier short
                // page disabled it, unless stopAutoLoad was called.
                if (autoLoadEnabled) {
                    enableLoadMore();
                }
            } else {
                photoAdapter.addPhotos(loadedPhotos);
            }
        }

        // A short page means there is nothing more to load
        if (searchHits.hits.length < 20) {
            // 20 matches the page size SearchResultFragment requests. For example, 20 hits leave
            // paging open, while 7 or 0 hits close it.
            endReached = true;
            disableLoadMore();
        }

        // The spinner stops for every response, including an empty one.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Implementations must guard against overlapping loads and start the request whose result
     * reaches appendPhotos.
     */
    @Override
    abstract void loadPhotos(int page);
}
