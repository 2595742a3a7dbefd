/*
 * Pages through photo search results for the query given in the fragment arguments. loadPhotos
 * sends a 20-result SearchRequest while the inherited loading flag guards against overlap. The
 * success and failure events from the bus clear that flag again.
 */
package com.garveno.client;

import android.os.Bundle;

import app.model.SearchRequest;
import app.model.SearchResponse;
import app.request.BasicCommand;
import app.request.SearchResponseQuery;
import app.social.PhotoSocialService;

import org.greenrobot.eventbus.ThreadMode;

public final class SearchResultFragment extends PaginatedFragment {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        query = getArguments().getString("query_extra");

        // These must be set before super.onCreate so the adapter gets them.
        fixedSource = true;
        cacheable = true;

        super.onCreate(savedInstanceState);

    }

    @Override
    void loadPhotos(int page) {
        if (loading.compareAndSet(false, true)) {
            showLoading(getString(R.string.search_loading_title));
            // The query is trimmed on every request, and page is photoCount as kept up to date in
            // onSearchSuccess.
            SearchRequest request = new SearchRequest(query.trim(), page, 20);
            PhotoSocialService.INSTANCE.searchPhotos(request);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchFailure(BasicCommand event) {
        showLoadError();
        loading.set(false);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchSuccess(SearchResponseQuery event) {
        SearchResponse response = event.getResponse();

        appendPhotos(response);

        // Recomputed after appending so the next scroll load asks from the end of the list.
        photoCount = photos.size();

        if (photos.isEmpty()) {
            showMessage(getString(R.string.search_publisher_empty_title), "", null, null);
        }

        loading.set(false);
    }
}
