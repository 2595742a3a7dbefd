/*
 * Base RecyclerView adapter for photo lists that keeps Photo and NativeAd objects in one backing
 * list, with an optional header row at position 0 and an optional footer row at the end. An
 * adapter position becomes a list index by subtracting 1 when a header is present. The view-type
 * codes from getItemViewType (0 header, 1 photo, 2 footer, 3 ad) choose both the holder built in
 * onCreateViewHolder and the bind path in onBindViewHolder. Mutators change the list, send the
 * matching RecyclerView notification and, where the row count can change, call updateEmptyState so
 * the listener switches between progress and content.
 */
package app.photos.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.FollowCheckBox;
import com.garveno.client.PhotoGridFragment;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.PackageUtils;
import com.garveno.client.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for lists of photos
 */
public abstract class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Holds photos and inserted native ads in display order; the header and footer are not stored
	 * here, only counted through the two flags.
	 */
	private final ArrayList<Object> photos = new ArrayList<Object>();
	private volatile boolean hasHeader = false;
	private volatile boolean hasFooter = false;
	
	/** context of this adapter */
	protected Context context;
	
	/** listener interface */
	protected PhotoGridFragment listener;

	/**
	 * List index of the last inserted ad, or -1 when no ad has been inserted since construction or
	 * the last setPhotos.
	 */
	private volatile int adPosition = -1;
	/**
	 * List index after which insertAd places an ad; it is raised from 0 to 1 while a header is
	 * shown.
	 */
	private int adStartPosition = 0;
	
	/**
	 * Subclasses need to implement this to display a header item.
	 */
	protected abstract HeaderViewHolder createHeaderViewHolder(ViewGroup parent);
	
	/**
	 * Subclasses need to implement this to display the footer item.
	 */
	protected abstract FooterViewHolder createFooterViewHolder(ViewGroup parent);
	
	/**
	 * Subclasses need to implement this to initialize data in a header item.
	 */
	abstract void bindHeader(int position, HeaderViewHolder headerViewHolder);
	
	/**
	 * Subclasses need to implement this to initialize data in a photo item.
	 */
	abstract void bindPhoto(int position, PhotoViewHolder holder, Photo photo);
	
	/**
	 * Base constructor for photo list adapters
	 */
	public PhotoListAdapter(Context context, PhotoGridFragment listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// An unknown view type falls through the switch and returns null.
		RecyclerView.ViewHolder result = null;
		switch (viewType) {
		case 0: {
			HeaderViewHolder headerHolder = createHeaderViewHolder(parent);
			result = headerHolder;
			break;
		}

		case 1: {
		    View photoView = LayoutInflater.from(parent.getContext()).inflate(getPhotoLayoutId(), parent, false);
			result = new PhotoViewHolder(photoView);
			break;
		}

		case 2: {
			result = createFooterViewHolder(parent);
			break;
		}

        case 3: {
            final View adView = LayoutInflater.from(parent.getContext()).inflate(getAdLayoutId(), parent, false);
            result = new AdViewHolder(adView);
            break;
        }		
		
		}
		
		return result;
	}

	/**
	 * By default, uses R.layout.photo_list_entry.
	 */
	protected int getPhotoLayoutId() {
		return R.layout.photo_list_entry;
	}

	/**
     * By default, uses R.layout.photo_list_ad_entry.
     */
    protected int getAdLayoutId() {
        return R.layout.photo_list_ad_entry;
    }

	public void setHasHeader(boolean hasHeader) {
		if (this.hasHeader != hasHeader) {
			this.hasHeader = hasHeader;
			// With no photos the count stays 0, so there is no row to notify.
			if (hasHeader) {
				if (!photos.isEmpty()) {
					notifyItemInserted(0);
				}
				// Raising the start from 0 to 1 makes insertAd use list index 2 instead of 1, one
				// photo further down.
				if (adStartPosition == 0) {
					adStartPosition = 1;
				}
			} else if (!photos.isEmpty()) {
				notifyItemRemoved(0);
			}
			updateEmptyState();
		}
	}

	public int getAdStartPosition() {
		return adStartPosition;
	}

	/**
	 * Set after setHasHeader(), otherwise just set it relative without header
	 */
	public void setAdStartPosition(int adStartPosition) {
		this.adStartPosition = adStartPosition;
		// Same rule as setHasHeader: a 0 set while a header is shown becomes 1.
		if (this.hasHeader && this.adStartPosition == 0) {
			this.adStartPosition = 1;
		}
	}

	public void setHasFooter(boolean hasFooter) {
		if (this.hasFooter != hasFooter) {
			this.hasFooter = hasFooter;
			// The footer row sits right after the last list item; for example, five items with a
			// header put it at position 6.
			int photoCount = photos.size() + (hasHeader ? 1 : 0);
			if (hasFooter) {
				notifyItemInserted(photoCount);
			} else {
				notifyItemRemoved(photoCount);
			}
			updateEmptyState();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderViewHolder) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
			bindHeader(position, headerViewHolder);
		} else if (holder instanceof FooterViewHolder) {
			// nothing to bind for the footer
		} else if (holder instanceof PhotoViewHolder) {
			// Subtracting the header offset turns the adapter position into a list index; for
			// example, position 3 with a header reads photos.get(2).
			Photo photo = (Photo)photos.get(position - (hasHeader ? 1 : 0));
			PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			bindPhoto(position, photoViewHolder, photo);
		} else if (holder instanceof AdViewHolder) {
			NativeAd ad = (NativeAd)photos.get(position - (hasHeader ? 1 : 0));
			AdViewHolder adViewHolder = (AdViewHolder)holder;
			bindAd(ad, adViewHolder);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		// Payloads are ignored, so a notifyItemChanged with a payload still rebinds the whole row.
		onBindViewHolder(holder, position);		
	}

	void bindAd(NativeAd ad, AdViewHolder adViewHolder) {
		// the same holder can show different ads, so the media view is set on every bind
        adViewHolder.mediaView.setNativeAd(ad);

		// Set the Text.
		String callToAction = ad.getAdCallToAction();
		String title = ad.getAdTitle();
		NativeAd.Image icon = ad.getAdIcon();
        adViewHolder.titleView.setText(title);
        adViewHolder.ctaButton.setText(callToAction);

        adViewHolder.iconView.setImageURI(icon.getUrl());

		// Setting the Text. Also hides null fields.
		String body = ad.getAdBody();
		String socialContext = ad.getAdSocialContext();
		ad.getAdSubtitle();

		// A null body or social context hides its view, so a recycled holder doesn't keep the
		// previous ad's text.
		if (body != null) {
            adViewHolder.bodyView.setText(body);
            adViewHolder.bodyView.setVisibility(View.VISIBLE);
		} else {
            adViewHolder.bodyView.setVisibility(View.GONE);
		}

		if (socialContext != null) {
            adViewHolder.socialContextView.setText(socialContext);
            adViewHolder.socialContextView.setVisibility(View.VISIBLE);
		} else {
            adViewHolder.socialContextView.setVisibility(View.GONE);
		}
		
		// A rebound holder drops the previous ad's choices view first.
		if (adViewHolder.adContainer.getChildAt(0) instanceof AdChoicesView) {
			adViewHolder.adContainer.removeViewAt(0);
		}
		AdChoicesView adChoicesView = new AdChoicesView(GarvenoApplication.getContext(), ad, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are 8 dp left and right and 12 dp top, converted to pixels, and the view is
        // pinned to the container's right edge.
        layoutParams.setMargins((int)ScreenUtil.dpToPx(8), (int)ScreenUtil.dpToPx(12), (int)ScreenUtil.dpToPx(8), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adChoicesView.setLayoutParams(layoutParams);
        // Adding the view at child index 0 lets the check above find and remove it when this
        // holder is bound to another ad.
        adViewHolder.adContainer.addView(adChoicesView, 0);

		// Register the view for impressions and for touches on these views:
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(adViewHolder.mediaView);
		clickableViews.add(adViewHolder.titleView);
		clickableViews.add(adViewHolder.iconView);
		clickableViews.add(adViewHolder.ctaButton);
		// The whole container is registered, but only the media, title, icon and call-to-action
		// views are clickable; body and social context are left out.
		ad.registerViewForInteraction(adViewHolder.adContainer, clickableViews);
	}

	/**
	 * Nothing to release when a view is recycled.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
	}

	@Override
	public int getItemViewType(int position) {
		// Header and footer are tested before the list lookup because their positions have no list
		// entry. Example: two items with header and footer give 4 rows: 0 is the header, 1 and 2
		// take the type of their list entry, 3 is the footer.
		int result = 1;
		if (hasHeader && position == 0) {
			result = 0;
		} else if (hasFooter && getItemCount() - 1 == position) {
			result = 2;
		} else if ((photos.get(position - (hasHeader ? 1 : 0))) instanceof NativeAd) {
			result = 3;
		}
		return result;
	}

	@Override
	public int getItemCount() {
		int numItems = photos.size();
		// An empty list yields 0 rows even when the header or footer flag is set, so neither shows
		// until a photo arrives.
		if (numItems > 0) {
			return numItems + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
		} else {
			return 0;
		}
	}

	/**
	 * Decides, whether to show progress or content, depending on the number of
	 * items available.
	 */
	public void updateEmptyState() {
		if (getItemCount() > 0) {
			listener.showContent();
		} else {
			listener.showProgress();
		}
	}

	/**
	 * Add a single photo to the list and scroll to the top.
	 */
	public void addPhotoToTop(Photo photo) {
		photos.add(0, photo);
		// The new photo's row is the first one below the header, if there is a header; the
		// listener is then asked to scroll to the top.
		notifyItemInserted(hasHeader ? 1 : 0);
		updateEmptyState();
		listener.scrollToTop();
	}

	/**
	 * Add a batch of photos
	 */
	public void addPhotos(List<Photo> newPhotos) {
		// Example: header, footer and three photos give 5 rows, so new rows go in before the
		// footer at position 4, and adding two photos notifies the range (4, 2).
		int lastVisiblePosition = getItemCount();
		int insertionPosition = (hasFooter && (lastVisiblePosition > 0)) ? lastVisiblePosition - 1
				: lastVisiblePosition;
		photos.addAll(newPhotos);
		// A first batch also brings in the header and footer rows.
		notifyItemRangeInserted(insertionPosition, getItemCount() - lastVisiblePosition);
		updateEmptyState();
	}

	public void updatePhotoDescription(String contentId, String newDescription) {
		for (int i = 0; i < photos.size(); i++) {
			Object obj = photos.get(i);
			if (obj instanceof Photo) {
				Photo photo = (Photo)obj;
				if ((photo.contentId != null) && photo.contentId.equals(contentId)) {
					photo.description = newDescription;
					// Every photo with a matching contentId is updated and its row notified; ads
					// and photos with a null contentId are skipped.
					notifyItemChanged(i + (hasHeader ? 1 : 0), false);
				}
			}
		}
	}
	
	public void removePhoto(String contentId) {
		for (int i = 0; i < photos.size(); i++) {
			Object obj = photos.get(i);
			if (obj instanceof Photo) {
				Photo photo = (Photo)obj;
				if ((photo.contentId != null) && photo.contentId.equals(contentId)) {
					photos.remove(photo);
					notifyItemRemoved(i + (hasHeader ? 1 : 0));
				}
			}
		}
		updateEmptyState();
	}
	
	public void updatePhotoLike(String contentId, boolean like, int likeCount) {
		for (int i = 0; i < photos.size(); i++) {
			Object obj = photos.get(i);
			if (obj instanceof Photo) {
				Photo photo = (Photo)obj;
				if ((photo.contentId != null) && photo.contentId.equals(contentId)) {
					photo.liked = like;
					// The like count is stored in the photo's rank field.
					photo.rank = likeCount;
					notifyItemChanged(i + (hasHeader ? 1 : 0), false);
				}
			}
		}
	}
	
	public void updatePhotoFlagged(String contentId, boolean flag) {
		for (int i = 0; i < photos.size(); i++) {
			Object obj = photos.get(i);
			if (obj instanceof Photo) {
				Photo photo = (Photo)obj;
				if ((photo.contentId != null) && photo.contentId.equals(contentId)) {
					photo.flagged = flag;
					notifyItemChanged(i + (hasHeader ? 1 : 0), false);
				}
			}
		}
	}
	
	/**
	 * Find all photos of an owner and notify the UI about a change.
	 */
	public void notifyPhotoChanged(String owner, boolean payload) {
		for (int i = 0; i < photos.size(); i++) {
			Object obj = photos.get(i);
			if (obj instanceof Photo) {
				Photo photo = (Photo)obj;
				if ((photo.ownerHash != null) && photo.ownerHash.equals(owner)) {
					// Rebinds every row whose owner hash matches, always passing false as the
					// payload.
					notifyItemChanged(i + (hasHeader ? 1 : 0), false);
				}
			}
		}
	}
	
	public void setPhotos(List<Photo> newPhotos, boolean notifyPhotosChanged) {
		photos.clear();
		photos.addAll(newPhotos);
		// Clearing the list also drops any inserted ad, so the ad index goes back to -1.
		adPosition = -1;
		notifyDataSetChanged();
		updateEmptyState();
	}
	
    public int getAdPosition() {
        return adPosition;
    }

    public void insertAd(NativeAd ad) {
        // The ad goes at list index adStartPosition + 1; for example, start 1 puts it at index 2,
        // which is row 3 with a header. List.add throws IndexOutOfBoundsException if the list
        // holds fewer than adStartPosition + 1 items.
        adPosition = adStartPosition + 1;
        photos.add(adPosition, ad);
        notifyItemInserted(adPosition + (hasHeader ? 1 : 0));
    }

	/// HOLDER STUFF BELOW ///

	static final class AdViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Views are looked up once from the ad layout, and bindAd fills them on each bind.
		 */
		ViewGroup adContainer;
        MediaView mediaView;
        CircularImageView iconView;
        TextView titleView;
        TextView sponsorView;
        Button ctaButton;
        TextView bodyView;
        TextView socialContextView;

		AdViewHolder(View view) {
			super(view);
			adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
			mediaView = (MediaView) view.findViewById(R.id.native_cover_media_view);
			iconView = (CircularImageView) view.findViewById(R.id.native_ad_icon);
			titleView = (TextView) view.findViewById(R.id.native_ad_title);
			sponsorView = (TextView) view.findViewById(R.id.native_ad_sponsor_text);
			ctaButton = (Button) view.findViewById(R.id.native_cta_button);
			bodyView = (TextView) view.findViewById(R.id.native_ad_desc);
			socialContextView = (TextView) view.findViewById(R.id.native_ad_social_context);
		}
	}

	public static final class PhotoViewHolder extends RecyclerView.ViewHolder {

		public CircularImageView avatar;
		public SimpleDraweeView photoImage;
		public FollowCheckBox followButton;
		public CheckBox likeButton;
		public View userInfoContainer;
		public RelativeLayout uploadedInfo;
		public TextView userName;
		public TextView descriptionView;
		public TextView dateView;
		public TextView likeCountView;
		public ImageButton userActionButton;
		public ImageButton photoActionButton;
		public View commentsContainer;
		public ViewGroup commentsView;
		public TextView commentsCountView;
		public TextView shareView;
		public View commentsCountContainer;
		public View shareContainer;
		
		public PhotoViewHolder(View view) {
			super(view);
			avatar = (CircularImageView)view.findViewById(R.id.author_avatar);
			photoImage = (SimpleDraweeView)view.findViewById(R.id.photo_image_view);
			followButton = (FollowCheckBox)view.findViewById(R.id.follow_button);
			likeButton = (CheckBox)view.findViewById(R.id.like_button);
			userInfoContainer = view.findViewById(R.id.photo_user_info_container);
			uploadedInfo = (RelativeLayout)view.findViewById(R.id.uploaded_photo_info);
			userName = (TextView)view.findViewById(R.id.photo_info_user);
			descriptionView = (TextView)view.findViewById(R.id.photo_info_description);
			dateView = (TextView)view.findViewById(R.id.photo_info_date);
			likeCountView = (TextView)view.findViewById(R.id.photo_info_like_count);
			userActionButton = (ImageButton)view.findViewById(R.id.user_action_button);
			photoActionButton = (ImageButton)view.findViewById(R.id.photo_action_button);
			commentsContainer = view.findViewById(R.id.photo_comments_container);
			commentsView = (ViewGroup)view.findViewById(R.id.photo_info_comments);
			commentsCountView = (TextView)view.findViewById(R.id.photo_comments_count);
			shareView = (TextView)view.findViewById(R.id.photo_info_share);
			commentsCountContainer = view.findViewById(R.id.photo_comments_count_container);
			shareContainer = view.findViewById(R.id.photo_info_share_container);
			
			// The share icon is picked once per holder: share_mini by default, mini_wa when
			// PackageUtils reports MessagingApp.WA installed.
			Drawable shareIcon = shareView.getResources().getDrawable(R.drawable.share_mini);
			if (PackageUtils.isAppInstalled(PackageUtils.MessagingApp.WA)) {
				shareIcon = shareView.getResources().getDrawable(R.drawable.mini_wa);
			}
			shareView.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
		}
	}
	
	/**
	 * onBindViewHolder routes by instanceof on these types, so a subclass header holder must
	 * extend this type to reach bindHeader.
	 */
	public static abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View view) {
			super(view);
		}
	}

	public static abstract class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

}
