package com.garveno.client;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.UserSession;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.model.ContentIdRequest;
import app.model.LikerInfo;
import app.model.FollowRequest;
import app.model.UnfollowRequest;
import app.request.LikersQuery;
import app.social.PhotoSocialService;
import contacts.ContactUtils;
import navigation.CommentListIntents;

/**
 * A list of users, each with avatar, name and follow box; a row opens that user's profile.
 * FOLLOWING and FOLLOWERS list the handles in "author_list_extra"; LIKES loads the likers of the
 * photo in "content_id_extra".
 */
public class UserListActivity extends BaseActivity {

    public enum UserListMode { FOLLOWING, FOLLOWERS, LIKES }

    private final ArrayList<String> handles = new ArrayList<>();
    private final UserAdapter adapter = new UserAdapter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_act);

        UserListMode mode = (UserListMode) getIntent().getSerializableExtra("user_list_mode_extra");
        Toolbar toolbar = (Toolbar) findViewById(R.id.user_list_toolbar);
        toolbar.setTitle(mode == UserListMode.FOLLOWING ? R.string.profile_following
                : mode == UserListMode.FOLLOWERS ? R.string.profile_followers : R.string.likers_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.user_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        EventBus.getDefault().register(this);
        if (mode == UserListMode.LIKES) {
            String contentId = getIntent().getStringExtra("content_id_extra");
            PhotoSocialService.INSTANCE.loadLikers(new ContentIdRequest(contentId));
        } else {
            ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("author_list_extra");
            if (given != null) {
                handles.addAll(given);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikersLoaded(LikersQuery event) {
        handles.clear();
        if (event.getLikers() != null && event.getLikers().likers != null) {
            for (LikerInfo liker : event.getLikers().likers) {
                if (liker.displayName != null) {
                    ContactUtils.putCustomName(liker.userHandle, liker.displayName);
                }
                handles.add(liker.userHandle);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private final class UserViewHolder extends RecyclerView.ViewHolder {
        private final CircularImageView avatar;
        private final TextView name;
        private final FollowCheckBox followBox;

        private UserViewHolder(View itemView) {
            super(itemView);
            avatar = (CircularImageView) itemView.findViewById(R.id.user_avatar);
            name = (TextView) itemView.findViewById(R.id.user_name);
            followBox = (FollowCheckBox) itemView.findViewById(R.id.follow_button);
        }
    }

    private final class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(getLayoutInflater().inflate(R.layout.user_list_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            final String handle = handles.get(position);
            AvatarUtils.loadAvatar(holder.avatar, handle);
            holder.name.setText(ContactUtils.getDisplayName(handle));
            holder.followBox.setChecked(UserSession.INSTANCE.followees.contains(handle));
            holder.followBox.setVisibility(handle.equals(UserSession.INSTANCE.getUserHashId()) ? View.GONE : View.VISIBLE);
            // As on the profile screen, the follow state is read from the cache at click time.
            holder.followBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.INSTANCE.followees.contains(handle)) {
                        PhotoSocialService.INSTANCE.unfollowUser(new UnfollowRequest(handle));
                    } else {
                        PhotoSocialService.INSTANCE.followUser(new FollowRequest(handle));
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(CommentListIntents.createProfileIntent(UserListActivity.this, handle));
                }
            });
        }

        @Override
        public int getItemCount() {
            return handles.size();
        }
    }
}
