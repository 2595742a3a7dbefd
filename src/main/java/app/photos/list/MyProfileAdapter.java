/*
 * Drives the signed-in user's profile screen on top of the photo feed adapter. Position 0 is a
 * header with the session user's avatar, the follower, followee and photo counts, and a loading or
 * "upload photos" message that stands in for an empty list. Callers push state in through
 * setLoading and setCounts, and each of those rebinds only row 0, so bindHeader reads the fields
 * again. Taps are handed to the listener, which must also implement OnUnpublishListener and
 * AvatarSourceListener, and the context must be a FragmentActivity for the options dialog.
 */
package app.photos.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.OnUnpublishListener;
import com.garveno.client.ProfileMeFragment;
import com.garveno.client.PublishOptionsDialogFragment;
import com.garveno.client.R;
import com.garveno.client.UserListActivity;
import com.garveno.client.avatar.AvatarSourceListener;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Photo;
import com.garveno.client.global.UserSession;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Adapter for "my profile" section.
 */
@SuppressLint("NewApi")
public final class MyProfileAdapter extends PhotoFeedAdapter {

	/**
	 * Starts true, so the first header bind shows the loading message before any data arrives;
	 * setLoading clears it.
	 */
	private volatile boolean loading  = true;
	/**
	 * The three counts stay null until setCounts runs, and while they are null bindHeader leaves
	 * the layout's own text in place.
	 */
	private Integer followerCount;
	private Integer followeeCount;
	private Integer photoCount;
	
	public MyProfileAdapter(Context context, ProfileMeFragment listener) {
		super(context, listener, false, false);
	}
	
	@Override
	public void bindPhoto(int position, final PhotoViewHolder holder, final Photo photo) {

		super.bindPhoto(position, holder, photo);
		
		// Each bind sets a new listener, so a recycled holder opens options for the photo it now
		// shows.
		holder.photoActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				// If the listener doesn't implement OnUnpublishListener or the context isn't a
				// FragmentActivity, these casts throw ClassCastException on the tap, not at
				// construction.
				PublishOptionsDialogFragment options = PublishOptionsDialogFragment.newInstance(context, photo, (OnUnpublishListener)listener);
				options.show(((FragmentActivity)context).getSupportFragmentManager(), "options");
			}
		});
		
	}

	@Override
	protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
		final View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_profile_header, parent, false);
		return new MyProfileHeaderViewHolder(headerView);
	}

	@Override
	void bindHeader(int position, HeaderViewHolder headerViewHolder) {
		
		final MyProfileHeaderViewHolder	holder = (MyProfileHeaderViewHolder)headerViewHolder;
		// The avatar and both user-list intents are keyed by the session user's hash id, which is
		// read once per bind and used again by the click handlers below.
		final String userHashId = UserSession.INSTANCE.getUserHashId();
		AvatarUtils.loadAvatar(holder.avatar, userHashId);
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AvatarSourceListener)listener).onAvatarChangeRequested();
			}
		});
		
		holder.followeesContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (context != null) {
					// Copies the cached followee keys into an ArrayList, the type the intent extra
					// carries; with no cached followees the tap does nothing.
					ArrayList<String> cachedFollowees = new ArrayList<String>();
					cachedFollowees.addAll(((AbstractMap)UserSession.INSTANCE.followees).keySet());
					if (cachedFollowees.size() > 0) {
						Intent i = new Intent(context, UserListActivity.class);
						i.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWING);
						i.putExtra("author_id_extra", userHashId);
						i.putExtra("author_list_extra", cachedFollowees);
						context.startActivity(i);
					}
				}
			}
		});
		
		holder.followersContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Unlike the followees tap, this one also requires a logged-in session and lists
				// the UserSession.followers keys.
				if (UserSession.INSTANCE.isLoggedIn() && context != null) {
					ArrayList<String> cachedFollowers = new ArrayList<String>();
					cachedFollowers.addAll(((AbstractMap)UserSession.INSTANCE.followers).keySet());
					if (cachedFollowers.size() > 0) {
						Intent i = new Intent(context, UserListActivity.class);
						i.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWERS);
						i.putExtra("author_id_extra", userHashId);
						i.putExtra("author_list_extra", cachedFollowers);
						context.startActivity(i);
					}
				}
			}
		});
		
		if (followerCount != null) {
			holder.followersCountView.setText(String.valueOf(followerCount));
		}
		if (followeeCount != null) {
			holder.followeesCountView.setText(String.valueOf(followeeCount));
		}
		if (photoCount != null) {
			holder.photosCountView.setText(String.valueOf(photoCount));
		}

		// There are three header states: while loading, the title, spinner and image show with an
		// empty body; once loaded, the message hides if any row besides position 0 exists;
		// otherwise the upload prompt shows without image or spinner.
		if (loading) {
			holder.emptyHeadline.setText(context.getString(R.string.list_loading_title));
			holder.emptyListText.setText("");
			holder.emptyImage.setVisibility(View.VISIBLE);
			holder.emptyLoading.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.VISIBLE);
		} else if (getItemCount() > 1) { 
			holder.emptyView.setVisibility(View.GONE);
		} else {
			holder.emptyImage.setVisibility(View.GONE);
			holder.emptyHeadline.setText(context.getString(R.string.manage_photos_empty_upload_title));			
			holder.emptyListText.setText(context.getString(R.string.manage_photos_empty_upload_body));
			holder.emptyLoading.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshHeader() {
		notifyItemChanged(0);
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
		notifyItemChanged(0); // update header
	}
	
	/**
	 * Example: setCounts(12, 3, 7) boxes the values into the fields and rebinds the header, which
	 * then shows 12 followers, 3 followees and 7 photos.
	 */
	public void setCounts(int followerCount, int followeeCount, int photoCount) {
		this.followerCount = followerCount;
		this.followeeCount = followeeCount;
		this.photoCount = photoCount;
		
		refreshHeader();
	}
	
	@Override
	public int getItemCount() {
		// An empty base list counts 0, and reporting 1 keeps position 0 alive so bindHeader can
		// show the loading or empty message; any other base count passes through unchanged.
		int superCount = super.getItemCount();
		// one placeholder for "no photos" message
		return superCount == 0 ? 1 : superCount;
	}

	final class MyProfileHeaderViewHolder extends HeaderViewHolder {

		private CircularImageView avatar;
		private View followeesContainer;
		private View followersContainer;
		private TextView followersCountView;
		private TextView followeesCountView;
		private TextView photosCountView;
		private View emptyView;
		private ImageView emptyImage;
		private ProgressBar emptyLoading;
		private TextView emptyHeadline;
		private TextView emptyListText;

		public MyProfileHeaderViewHolder(View view) {
			super(view);
			avatar = (CircularImageView)view.findViewById(R.id.author_avatar);
			followeesContainer = view.findViewById(R.id.followees_container);
			followersContainer = view.findViewById(R.id.followers_container);
			followersCountView = (TextView)view.findViewById(R.id.num_followers);
			followeesCountView = (TextView)view.findViewById(R.id.num_followees);
			photosCountView = (TextView)view.findViewById(R.id.num_photos);
			emptyView = view.findViewById(R.id.my_profile_empty_view);
			emptyImage = (ImageView)view.findViewById(R.id.my_profile_empty_image);
			emptyLoading = (ProgressBar)view.findViewById(R.id.my_profile_empty_loading);
			emptyHeadline = (TextView)view.findViewById(R.id.my_profile_empty_headline);
			emptyListText = (TextView)view.findViewById(R.id.my_profile_empty_list_text);
		}
	}

	@Override
	public void updateEmptyState() {
		// The threshold is 1 because getItemCount never drops below 1 here, so the base check of
		// more than 0 would always pick content.
		if (getItemCount() > 1) {
			listener.showContent();
		} else {
			listener.showProgress();
		}
	}

}
