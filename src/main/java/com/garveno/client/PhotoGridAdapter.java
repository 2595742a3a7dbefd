package com.garveno.client;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of device images in GalleryFragment. A tap selects the image through
 * GalleryFragment.selectPhoto; the load callbacks switch the fragment's empty state.
 */
public final class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    /** One image of the device's media store. */
    public static final class GalleryPhoto {
        public final Uri uri;

        public GalleryPhoto(Uri uri) {
            this.uri = uri;
        }
    }

    private final GalleryFragment fragment;
    private final ArrayList<GalleryPhoto> photos = new ArrayList<>();

    PhotoGridAdapter(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    public void addPhotos(List<GalleryPhoto> newPhotos) {
        int start = photos.size();
        photos.addAll(newPhotos);
        notifyItemRangeInserted(start, newPhotos.size());
    }

    public void clear() {
        photos.clear();
        notifyDataSetChanged();
    }

    /** The first load has delivered its photos: the grid replaces the loading view. */
    public void onFirstLoad() {
        if (!photos.isEmpty()) {
            fragment.hideEmptyState();
        }
    }

    /**
     * Called after every load, also a failed one: with no photos the empty view says so (without
     * the spinner), otherwise the grid shows.
     */
    public void onLoadFinished() {
        if (photos.isEmpty()) {
            fragment.showEmptyState();
            fragment.emptyProgress.setVisibility(View.GONE);
            fragment.emptyHeadline.setText(R.string.gallery_empty_title);
        } else {
            fragment.hideEmptyState();
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_grid_entry, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        final GalleryPhoto photo = photos.get(position);
        holder.thumbnailView.setImageURI(photo.uri);
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.selectPhoto(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView thumbnailView;

        private PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.photo_grid_thumbnail);
        }
    }
}
