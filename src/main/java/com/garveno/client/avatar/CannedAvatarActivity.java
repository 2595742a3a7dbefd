package com.garveno.client.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garveno.client.BaseActivity;
import com.garveno.client.R;

import android.support.v4.graphics.drawable.DrawableCompat;

public class CannedAvatarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canned_avatar_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.tabs_profile);
        // Wrapping and mutating lets the tint apply to this copy without changing other users of
        // the same drawable.
        Drawable up = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(up.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(up);
        // Installing the toolbar as the action bar makes its navigation icon arrive as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        RecyclerView avatarRecyclerView = (RecyclerView) findViewById(R.id.avatar_recycler_view);
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The md_half_margin dimension is converted to pixels for the spacing.
        avatarRecyclerView.addItemDecoration(new ItemSpacingDecoration(this, R.dimen.md_half_margin));
        avatarRecyclerView.setAdapter(new AvatarAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes back, and the item is still passed on to super.
        if( item.getItemId() == android.R.id.home )
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the avatar ImageView so binding does not look it up each time.
     */
    private final class AvatarViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;

        private AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_view);
        }
    }

    /**
     * Adds the same spacing on all four sides of each cell, so neighbors end up twice as far
     * apart. For example, 8 px gives 16 px between cells and 8 px at the edges.
     */
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        public ItemSpacingDecoration(Context context, int resId) {
            this(context.getResources().getDimensionPixelSize(resId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever offsets super set.
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    /**
     * One cell per entry of avatarResIds, and the position indexes that array directly.
     */
    private final class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.avatar_entry, parent, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, int position) {
            final int avatarResId = AvatarUtils.avatarResIds[position];
            holder.avatarView.setImageResource(avatarResId);
            // The listener is set again on every bind, so a recycled view returns the drawable it
            // now shows.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URI is built from the resource id, the same form selectRandomAvatar
                    // uploads.
                    Uri avatarUri = Uri.parse("res:///" + avatarResId);
                    Intent data = new Intent();
                    data.putExtra("chosenUri", avatarUri);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return AvatarUtils.avatarResIds.length;
        }
    }
}
