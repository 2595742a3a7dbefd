/*
 * Base fragment for a vertical photo list with an overlay for loading, empty and error states.
 * onCreateView inflates the subclass layout, builds the subclass adapter, attaches a layout
 * manager that reports the active item back through this fragment, and asks for page 0. Subclasses
 * supply createAdapter, getLayoutId and loadPhotos, and use the loading flag, paging fields and
 * overlay methods as results arrive. The scroll listener asks the layout manager to recompute the
 * active view as the list moves.
 */
package com.garveno.client;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.global.Photo;
import com.garveno.client.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.photos.list.PhotoListAdapter;

public abstract class PhotoGridFragment extends Fragment implements SingleVRViewLinearLayoutManager.Listener {
    protected RecyclerView photoList;
    protected PhotoListAdapter photoAdapter;
    ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Shared guard for page requests: subclasses claim it before loading and clear it when a
     * result or failure arrives, and isLoading reads it.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(false);
    View emptyView;
    private ProgressBar loadingProgress;
    private TextView headlineText;
    private TextView bodyText;
    private Button emptyListButton;
    /**
     * photoCount and endReached are paging state for subclasses; resetPaging sets them back to
     * zero and false.
     */
    int photoCount = 0;
    boolean endReached = false;

    RecyclerView.OnScrollListener scrollListener;
    protected Handler handler = new Handler();
    /**
     * Last state seen by onScrollStateChanged; onScrolled reads it to tell a settling fling from
     * other scrolling.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        photoList = (RecyclerView) rootView.findViewById(R.id.photo_list);
        SimpleItemAnimator animator = (SimpleItemAnimator) photoList.getItemAnimator();
        // With change animations off, an updated item is rebound in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        bindEmptyViews(rootView);

        photoAdapter = createAdapter();
        // 198 dp is converted to pixels for the layout manager. This fragment is its listener,
        // which receives position changes and answers getActivePosition.
        SingleVRViewLinearLayoutManager layoutManager = new SingleVRViewLinearLayoutManager(getContext(), (int) ScreenUtil.dpToPx(198.0F), this);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //Ten ustawiamy po to, aby pamietac o poprzednim stanie przewijania
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SingleVRViewLinearLayoutManager layoutManager = (SingleVRViewLinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.updateActiveView();
                }
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //Jesli przewijamy recznie to sprawdzic czy wydarzy sie sprezention recyclera
                //czy nie
                if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                    SingleVRViewLinearLayoutManager layoutManager = (SingleVRViewLinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.updateActiveView();
                }
            }
        };
        photoList.addOnScrollListener(scrollListener);
        // The footer is turned on before the first request, so the list shows it while page 0
        // loads.
        enableLoadMore();
        loadPhotos(0);
        return rootView;
    }

    /**
     * Puts the overlay in its starting loading state: visible, with the loading headline, an empty
     * body and no button.
     */
    protected void bindEmptyViews(View parent) {
        emptyView = parent.findViewById(R.id.photo_list_empty_view);
        loadingProgress = (ProgressBar) parent.findViewById(R.id.empty_list_loading_photos);
        headlineText = (TextView) parent.findViewById(R.id.empty_list_headline);
        bodyText = (TextView) parent.findViewById(R.id.empty_list_text);
        emptyListButton = (Button) parent.findViewById(R.id.empty_list_button);
        emptyListButton.setVisibility(View.GONE);
        headlineText.setText(getString(R.string.list_loading_title));
        bodyText.setText("");
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showLoadError() {
        showMessage(getString(R.string.whoops), getString(R.string.loading_error), null, null);
    }

    /**
     * Updates go through the handler, so callers may be on any thread. The button appears only
     * when both its text and its listener are non-null; otherwise it is hidden.
     */
    protected void showMessage(final String headline, final String body,
                               final String buttonText,
                               final View.OnClickListener clickListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.GONE);
                headlineText.setText(headline);
                bodyText.setText(body);
                if (buttonText != null && clickListener != null) {
                    emptyListButton.setText(buttonText);
                    emptyListButton.setOnClickListener(clickListener);
                    emptyListButton.setVisibility(View.VISIBLE);
                } else {
                    emptyListButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the spinner with a headline and an empty body, and leaves the button as it was.
     */
    protected void showLoading(final String headline) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.VISIBLE);
                headlineText.setText(headline);
                bodyText.setText("");
            }
        });
    }

    protected boolean isLoading() {
        return loading.get();
    }

    abstract PhotoListAdapter createAdapter();

    abstract int getLayoutId();

    abstract void loadPhotos(int page);

    public void resetPaging() {
        photoCount = 0;
        endReached = false;
    }

    @Override
    public void onPositionChanged(int position) {
        // The layout manager's reported position is stored in the adapter; getActivePosition below
        // returns this same value.
        photoAdapter.setAdStartPosition(position);
        photoList.findViewHolderForAdapterPosition(position);
    }

    @Override
    public int getActivePosition() {
        return photoAdapter.getAdStartPosition();
    }

    /**
     * INVISIBLE hides the list but keeps its layout space, unlike GONE.
     */
    public void showProgress() {
        photoList.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the list is hidden, so repeated calls after the content is shown change
     * nothing.
     */
    public void showContent() {
        if (photoList.getVisibility() != View.VISIBLE) {
            photoList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            emptyListButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is removed while photoList is still set. All view and adapter
        // references are then dropped, so methods that use them need a live view.
        photoList.removeOnScrollListener(scrollListener);
        super.onDestroyView();
        photoList = null;
        scrollListener = null;
        photoAdapter = null;
        emptyView = null;
        loadingProgress = null;
        headlineText = null;
        bodyText = null;
        emptyListButton = null;
    }

    /**
     * Load-more is shown as a footer row in the adapter.
     */
    public void enableLoadMore() {
        photoAdapter.setHasFooter(true);
    }

    public void disableLoadMore() {
        photoAdapter.setHasFooter(false);
    }

    public void scrollToTop() {
        photoList.smoothScrollToPosition(0);
    }

    /** The activity hosting this list. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
