/*
 * Shows a growing row of bitmap thumbnails and reports taps by position. Callers append bitmaps
 * with addThumbnail, which adds them at the end and notifies the RecyclerView. onBindViewHolder
 * sets each bitmap and a click handler that passes the bound position to the listener.
 */
package com.garveno.client;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FilterPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Held weakly, so the adapter does not keep the listener alive; once it is collected, taps are
     * silently dropped.
     */
    private final WeakReference<OnItemClickListener> listenerRef;

    FilterPreviewAdapter(OnItemClickListener clickListener) {
        this.listenerRef = new WeakReference<>(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_preview_entry, parent, false);

        return new PreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PreviewViewHolder previewHolder = (PreviewViewHolder) holder;


        // The handler captures the position at bind time. Thumbnails are only ever appended, so an
        // existing entry's position never shifts.
        previewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });


        previewHolder.thumbnailView.setImageBitmap(thumbnails.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    void addThumbnail(Bitmap bitmap) {
        thumbnails.add(bitmap);
        // The new bitmap's index is size minus one; for example, the third add notifies index 2.
        notifyItemInserted(thumbnails.size() - 1);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    private final class PreviewViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;

        private PreviewViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail_preview);
        }
    }
}
