/*
 * Lists the device's images in a four-column grid and shows the tapped one in a preview inside the
 * app bar. onCreateView builds the views and either asks for read-storage access or starts loading
 * right away. A grant, or a pull-to-refresh, also starts a load. loadImagesFromStorage queries the
 * media store on a background executor and hands its results to the main thread through handler,
 * posting first the photo list and then the end-of-load update. selectPhoto records the chosen
 * photo, tells the host activity through PhotoSelectionListener, and updates the preview.
 */
package com.garveno.client;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Grid of the images on external storage, with a preview of the selected one
 * in the app bar.
 */
public class GalleryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView photoRecycler;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyHeadline;
    TextView emptyText;

    /**
     * Set after the first load that gets a cursor, so photoAdapter.onFirstLoad runs once per
     * fragment instance; a refresh leaves it true and skips that call.
     */
    private boolean initialLoadDone = false;
    private SimpleDraweeView previewImage;
    /**
     * Background loads post their results through this handler; onCreateView replaces it with a
     * new one.
     */
    protected Handler handler = new Handler();

    /*
     * callback interface with photo selection listener
     */
    public interface PhotoSelectionListener {
        /**
         * 当点击照片加载
         */
        void onPhotoSelectionChanged();
    }

    /**
     * The attached context, cast in onAttach; selectPhoto notifies it each time a photo is chosen.
     */
    private PhotoSelectionListener listener;
    /**
     * Stays null until selectPhoto runs; hasSelectedPhoto and getSelectedUri read it.
     */
    private PhotoGridAdapter.GalleryPhoto selectedPhoto;

    View emptyView;
    ProgressBar emptyProgress;
    PhotoGridAdapter photoAdapter;
    private AppBarLayout appBar;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host context must implement PhotoSelectionListener; any other context makes this
        // cast throw ClassCastException when the fragment attaches.
        listener = (PhotoSelectionListener) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.composer_gallery_fragment, container, false);
        // 刷新控制
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.photo_swipe_container);
        // The refresh spinner cycles through these four colours while a reload runs.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.caltaren_gradient_light_blue),
                getResources().getColor(R.color.caltaren_gradient_pink),
                getResources().getColor(R.color.caltaren_gradient_teal),
                getResources().getColor(R.color.caltaren_gradient_blue));
        swipeRefresh.setOnRefreshListener(this);

        appBar = (AppBarLayout) root.findViewById(R.id.gallery_pano_app_bar);
        // 照片列表
        photoRecycler = (RecyclerView) root.findViewById(R.id.photo_list);
        // 头部的预览图
        previewImage = (SimpleDraweeView) root.findViewById(R.id.photo_preview);

        // Tapping the collapsed app bar expands it with animation, bringing the preview back into
        // view.
        appBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto expand the app bar upon click
                appBar.setExpanded(true, true);
            }
        });

        handler = new Handler();

        // 初始化空页面
        initEmptyViews(root);
        emptyText.setText("");

        photoAdapter = new PhotoGridAdapter(this);
        // Four columns: a list of 10 photos fills two full rows and a third row of two.
        photoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        photoRecycler.setAdapter(photoAdapter);

        // Images load only when read-storage access is already held; otherwise both branches
        // request it with request code 0, the code onRequestPermissionsResult checks for.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else {
            // The media query runs off the main thread; its results come back through handler.
            executor.BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadImagesFromStorage();
                }
            });
        }
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Loads only on a grant; a denied or cancelled request leaves the empty view
                    // in the loading state set by initEmptyViews.
                    executor.BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadImagesFromStorage();
                        }
                    });
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Nulled so that the final runnable posted by loadImagesFromStorage, which checks for
        // null, does not touch the refresh view of a destroyed fragment.
        swipeRefresh = null;
        super.onDestroy();
    }

    /**
     * Empties the grid before reloading so the new result replaces the old list instead of being
     * added after it.
     */
    @Override
    public void onRefresh() {
        // Clear all photos from adapter
        photoAdapter.clear();

        // refresh gallery
        executor.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadImagesFromStorage();
            }
        });
    }

    /**
     * Runs on the background executor. It reads each image's file path, newest first, and posts
     * the list to the adapter. It then posts a second task that stops the refresh spinner and
     * reports the end of the load.
     */
    private void loadImagesFromStorage() {
        final ArrayList<PhotoGridAdapter.GalleryPhoto> photos;

        // 媒体数据库列
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.DATE_ADDED};

        Cursor cursor = null;
        try {
            // Sorted by DATE_ADDED descending, so the newest image comes first. Any exception is
            // swallowed and leaves cursor null: then no photos are posted, but the spinner is
            // still stopped below.
            cursor = getActivity().getContentResolver().query(images, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        } catch (Exception e) {
            e.getMessage();
        }

        if(cursor != null) {
            try {
                photos = new ArrayList<>();

                // getColumnIndexOrThrow throws if the column is absent; the finally block still
                // closes the cursor.
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                while (cursor.moveToNext()) {
                    String absoluteImagePath = cursor.getString(dataColumn);

                    Uri uri = Uri.parse("file://" + absoluteImagePath);

                    // Create item
                    PhotoGridAdapter.GalleryPhoto photo = new PhotoGridAdapter.GalleryPhoto(uri);
                    photos.add(photo);
                }
                // The list is handed over only after the loop, so the adapter receives every row
                // in one addPhotos call on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        photoAdapter.addPhotos(photos);
                        if (!initialLoadDone) {
                            photoAdapter.onFirstLoad();
                            initialLoadDone = true;
                        }
                    }
                });
            } finally {
                cursor.close();
            }
        }

        // Posted to the same handler after the photo task, so onLoadFinished runs after addPhotos.
        // It is posted whether or not the query succeeded.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                // The fragment may have been removed or detached while the query ran; in that case
                // the adapter is not told that the load finished.
                if (getContext() == null || isRemoving() || isDetached()) {
                    return;
                }
                photoAdapter.onLoadFinished();

            }
        });
    }

    /**
     * initialize the empty views and controls
     */
    protected void initEmptyViews(View root) {
        // Shows the empty view with a loading headline and blank body text until the adapter hides
        // it.
        emptyView = root.findViewById(R.id.photo_list_empty_view);
        emptyProgress = (ProgressBar) root.findViewById(R.id.empty_list_loading_photos);
        emptyHeadline = (TextView) root.findViewById(R.id.empty_list_headline);
        emptyText = (TextView) root.findViewById(R.id.empty_list_text);

        // headline shows the loading title by default
        emptyHeadline.setText(getString(R.string.list_loading_title));
        // empty_list_text stays empty
        emptyText.setText("");
        // show empty list view with loading
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * emptyView widget
     */
    public void showEmptyState() {
        // Hides the grid but keeps its space, and shows the empty view with its progress bar.
        photoRecycler.setVisibility(View.INVISIBLE);
        emptyProgress.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * emptyView widget
     */
    public void hideEmptyState() {
        // Acts only while the grid is not visible, so calls after the first one do nothing.
        if (photoRecycler.getVisibility() != View.VISIBLE) {
            photoRecycler.setVisibility(View.VISIBLE);
            emptyProgress.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * selectedPhoto is set before the listener runs, so getSelectedUri already returns the new
     * photo inside the callback. Then the preview loads its URI and the app bar expands.
     */
    public void selectPhoto(PhotoGridAdapter.GalleryPhoto photo) {
        selectedPhoto = photo;
        listener.onPhotoSelectionChanged();
        previewImage.setImageURI(photo.uri);
        appBar.setExpanded(true, true);
    }

    public Uri getSelectedUri() {
        // Throws NullPointerException when no photo is selected; check hasSelectedPhoto first.
        return selectedPhoto.uri;
    }

    public boolean hasSelectedPhoto() {
        return selectedPhoto != null && selectedPhoto.uri != null;
    }
}
