/*
 * Profile screen for one user, identified by the author id in its arguments. onCreateView builds
 * the toolbar, embeds a PublisherPhotosFragment for the same user, sets up the follow, followers
 * and followees controls and registers for EventBus events; onResume requests the user's profile
 * each time. Follow, unfollow and stats events for this author update the follower and followee id
 * lists and the counters. These lists are what the user-list screens receive.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.UserSession;

import contacts.ContactUtils;

import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import app.model.UserIdRequest;
import app.model.FollowRequest;
import app.model.UnfollowRequest;
import app.model.UserStats;
import app.model.UserSummary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.request.UnfollowQuery;
import app.request.FollowQuery;
import app.request.UserStatsQuery;
import app.social.PhotoSocialService;

public final class ProfileFragment extends ToolbarFragment
{
    private CircularImageView avatarView;
    private TextView followersText;
    private TextView followeesText;
    private TextView photosCountText;
    private CheckBox followButton;

    private PublisherPhotosFragment publisherPhotosFragment;
    private String authorId;
    /**
     * Set from the stats event and shown by updateCounts; follow events leave it unchanged.
     */
    private int photoCount;

    private Handler handler = new Handler();

    /**
     * Filled from the latest stats event and changed by follow and unfollow events; each list is
     * passed whole to UserListActivity.
     */
    private ArrayList<String> followeeIds = new ArrayList<>();
    private ArrayList<String> followerIds = new ArrayList<>();

    public static ProfileFragment newInstance(String authorId)
    {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("author_id", authorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.profile_them, container, false);
        // Must be non-null, because the follow check, the event handlers and the own-profile test
        // all call equals on it.
        authorId = getArguments().getString("author_id");
        avatarView = (CircularImageView) rootView.findViewById(R.id.author_avatar);
        View followeesContainer = rootView.findViewById(R.id.followees_container);
        View followersContainer = rootView.findViewById(R.id.followers_container);
        followersText = (TextView) rootView.findViewById(R.id.num_followers);
        followeesText = (TextView) rootView.findViewById(R.id.num_followees);
        photosCountText = (TextView) rootView.findViewById(R.id.num_photos);
        followButton = (CheckBox) rootView.findViewById(R.id.follow_button);

        setupToolbar(rootView, R.id.profile_toolbar, null, true, null);
        Drawable arrowBack = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back);
        arrowBack = DrawableCompat.wrap(arrowBack);
        int iconColor = getResources().getColor(R.color.black_heavy);
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same resource.
        DrawableCompat.setTint(arrowBack.mutate(), iconColor);
        getToolbar().setNavigationIcon(arrowBack);
        getToolbar().setTitleTextColor(getResources().getColor(R.color.black_heavy));
        getToolbar().setTitle(ContactUtils.getDisplayName(authorId));

        // The child list gets its own bundle with the same author id key that
        // PublisherPhotosFragment reads in onCreate.
        Bundle bundle= new Bundle();
        bundle.putString("author_id", authorId);

        publisherPhotosFragment = new PublisherPhotosFragment();
        publisherPhotosFragment.setArguments(bundle);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces a child restored or kept from an earlier view, so only one list shows.
        transaction.replace(R.id.profile_them_photo_list_holder, publisherPhotosFragment, "profileThemPhotoList");
        transaction.commit();
        // Runs the replace immediately, so the child fragment is attached before this view is
        // returned.
        fragmentManager.executePendingTransactions();

        // The initial checked state comes from the session's followee list; the click handler
        // checks that list again rather than reading the checkbox state.
        boolean followed = UserSession.INSTANCE.followees.contains(authorId);
        followButton.setChecked(followed);
        //Hide follow button on your own profile
        if(authorId.equals(UserSession.INSTANCE.getUserHashId()))
            followButton.setVisibility(View.GONE);
        AvatarUtils.loadAvatar(avatarView, authorId);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided at click time: if followed, an unfollowUser request is sent; otherwise
                // a followUser request.
                boolean followed = UserSession.INSTANCE.followees.contains(authorId);
                if(followed) {
                    UnfollowRequest unfollowRequest = new UnfollowRequest(authorId);
                    PhotoSocialService.INSTANCE.unfollowUser(unfollowRequest);
                }
                else {
                    FollowRequest followRequest = new FollowRequest(authorId);
                    PhotoSocialService.INSTANCE.followUser(followRequest);
                }
            }
        });

        followeesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Begin activity
                if(getActivity() != null && followeeIds.size() > 0) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWING);
                    intent.putExtra("author_id_extra", authorId);
                    intent.putExtra("author_list_extra", followeeIds);
                    startActivity(intent);
                }
            }
        });

        followersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Begin activity
                if(getActivity() != null && followerIds.size() > 0) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWERS);
                    intent.putExtra("author_id_extra", authorId);
                    intent.putExtra("author_list_extra", followerIds);
                    startActivity(intent);
                }
            }
        });

        // Registration lasts for the view's lifetime and is undone in onDestroyView, so events
        // arriving while there is no view are not delivered here.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // Sent on every resume, so returning to the screen refreshes the counts; the answer
        // arrives as a UserStatsQuery event.
        UserIdRequest userProfileRequest = new UserIdRequest(authorId);
        PhotoSocialService.INSTANCE.loadUserProfile(userProfileRequest);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(FollowQuery evt) {
        // Follow results for other users are ignored. Here the follower counter becomes the list
        // size, whereas the stats event shows the server's counts.
        if(authorId.equals(evt.getUserId())) {
            followerIds.add(UserSession.INSTANCE.getUserHashId());
            updateCounts(followerIds.size(), followeeIds.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnfollowEventSuccess(UnfollowQuery evt) {
        if(authorId.equals(evt.getUserId())) {
            // remove with an object drops the first matching id; if the id is absent, the list is
            // unchanged.
            followerIds.remove(UserSession.INSTANCE.getUserHashId());
            updateCounts(followerIds.size(), followeeIds.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserStatsQuery evt) {
        // The lists are cleared and rebuilt from the stats, but the counters use followerCount and
        // followeeCount, which need not equal the list sizes.
        if(authorId.equals(evt.getUserId())) {
            UserStats userInfo = evt.getStats();
            photoCount = userInfo.photoCount;
            followeeIds.clear();
            for (UserSummary user : userInfo.followeeInfo)
                followeeIds.add(user.userHandle);
            followerIds.clear();
            for (UserSummary user : userInfo.followerInfo)
                followerIds.add(user.userHandle);
            updateCounts(userInfo.followerCount, userInfo.followeeCount);
        }
    }

    /**
     * Text is set on the handler's thread, and photoCount is read when the runnable runs, not when
     * it is posted.
     */
    private void updateCounts(final int followers, final int followees) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                followersText.setText(String.valueOf(followers));
                followeesText.setText(String.valueOf(followees));
                photosCountText.setText(String.valueOf(photoCount));
            }
        });
    }
}
