/*
 * Binds photo feed rows: each row gets its photo loaded through Fresco and sized from the decoded
 * image's aspect ratio, like and follow toggles that send requests through PhotoSocialService, the
 * owner's name and avatar, a linkified description, a relative date, a like count and up to two
 * comment previews. Taps open the zoom screen, the likers list, the comment list or the options
 * dialog, call the host's author callback, or start a share flow that fetches the encoded bytes
 * before handing on a URI. The constructor casts the context to both callback interfaces, so the
 * host must implement them. Follow state is read from UserSession's followee set at bind time; no
 * header row is built, and the footer is a loading row.
 */
package app.photos.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.ActivityHost;
import com.garveno.client.FlagDialogFragment;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.PhotoGridFragment;
import com.garveno.client.R;
import com.garveno.client.UserListActivity;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Photo;
import com.garveno.client.global.PhotoComment;
import com.garveno.client.global.UserSession;
import com.garveno.client.imagezoom.GestureZoomImageActivity;
import com.garveno.client.utils.MentionHighlighter;
import com.garveno.client.utils.RelativeTimeUtil;
import com.garveno.client.utils.ScreenUtil;
import navigation.CommentListIntents;
import app.invite.InviteManager;
import app.model.LikeRequest;
import app.model.FollowRequest;
import app.social.PhotoSocialService;
import share.ShareImageUtils;
import contacts.ContactUtils;

@SuppressLint("NewApi")
public class PhotoFeedAdapter extends PhotoListAdapter {

    /**
     * The hosting context, called with the owner hash when a row's name or avatar is tapped.
     */
    private AuthorClickListener authorClickListener;
    /**
     * Set from isFollowListContext; it decides both whether the follow button is visible and
     * whether a checked-change listener is attached to it.
     */
    private boolean showFollowButton = false;
    /**
     * When true, rows show the user info container and hide the photo action button; when false,
     * the reverse.
     */
    private boolean compactMode = false;
    /**
     * Passed to MentionHighlighter for description links; comment previews pass null instead.
     */
    private ActivityHost activityHost;

    /**
     * The context must implement both AuthorClickListener and ActivityHost, or the casts throw
     * ClassCastException here at construction.
     */
    public PhotoFeedAdapter(Context context, PhotoGridFragment fragment, boolean isFollowListContext, boolean compactMode) {
        super(context, fragment);
        this.authorClickListener = (AuthorClickListener) context;
        this.activityHost = (ActivityHost) context;
        this.showFollowButton = isFollowListContext;
        this.compactMode  = compactMode;
    }

    /**
     * Receives the owner hash of the photo whose author name or avatar was tapped.
     */
    public interface AuthorClickListener {
        public void onAuthorClick(String authorHash);
    }

    /**
     * With null info nothing changes; otherwise the width fills the parent and the ratio is width
     * over height, so a 1200x800 image gives 1.5 and the view's height becomes its width divided
     * by 1.5.
     */
    private void setImageDimensions(final SimpleDraweeView draweeView, ImageInfo imageInfo) {

        if (imageInfo != null) {
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            draweeView.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
        }

    }

    /**
     * Wires a controller whose listener resizes the view once the final image is set, and starts a
     * separate decode subscription on the UI thread executor; the same ImageRequest goes to both
     * the decode fetch and the controller.
     */
    private void loadImage(final SimpleDraweeView draweeView, Uri uri) {

        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                setFinalImageInfo(id, imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                setIntermediateImageInfo(id, imageInfo);
            }

            // Only the final image resizes the view; intermediate images go to the base listener's
            // default handling.
            public void setFinalImageInfo(String id, ImageInfo imageInfo,
                                          Animatable animatable) {
                setImageDimensions(draweeView, imageInfo);
            }

            public void setIntermediateImageInfo(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }

        };

        // Gives the row a 250 dp height before any image info arrives, converted to pixels for the
        // current screen.
        draweeView.setMinimumHeight((int)ScreenUtil.dpToPx(250));

        ImageRequest imageRequest = ImageRequest.fromUri(uri);

        // decode the image up front; the result is only inspected and released
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, GarvenoApplication.getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // onNewResultImpl can also fire for intermediate results, so only the finished
                // result is taken and released.
                if (dataSource.isFinished()) {
                    CloseableReference<CloseableImage> result = dataSource.getResult();
                    if (result != null) {
                        try {
                            CloseableImage image = result.get();
                        } finally {
                            CloseableReference.closeSafely(result);
                        }
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                Throwable t = dataSource.getFailureCause();
            }

        }, UiThreadImmediateExecutorService.getInstance());

        // Setting this controller on the view starts the load and attaches the listener that sizes
        // the view.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setImageRequest(imageRequest)
                .build();

        draweeView.setController(controller);
    }

    /**
     * Recycled holders keep listeners and state from their previous photo, so every view touched
     * here is reset or overwritten for this photo.
     */
    @Override
    public void bindPhoto(int position, final PhotoViewHolder holder, final Photo photo) {

        loadImage(holder.photoImage, photo.uri);

        setZoomClickListener(holder.photoImage, photo);

        bindLikeButton(holder, photo);

        AvatarUtils.loadAvatar(holder.avatar, photo.ownerHash);

        boolean isFollowing = UserSession.INSTANCE.followees.contains(photo.ownerHash);
        // The old listener is cleared before setChecked so that restoring the checked state for a
        // recycled row cannot fire the previous photo's listener and send a follow.
        holder.followButton.setOnCheckedChangeListener(null);
        holder.followButton.setChecked(isFollowing);
        // A followed owner's button is disabled, so it cannot be unchecked from the feed.
        if(isFollowing) {
            holder.followButton.setEnabled(false);
        }
        else {
            holder.followButton.setEnabled(true);
        }

        holder.uploadedInfo.setVisibility(View.VISIBLE);

        // The button shows only in a follow-list context and only on photos the current user does
        // not own.
        if(showFollowButton && !photo.ownerHash.equals(UserSession.INSTANCE.getUserHashId())) {
            holder.followButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.followButton.setVisibility(View.GONE);
        }

        if(compactMode) {
            holder.userInfoContainer.setVisibility(View.VISIBLE);
            holder.photoActionButton.setVisibility(View.GONE);
        }
        else {
            holder.userInfoContainer.setVisibility(View.GONE);
            holder.photoActionButton.setVisibility(View.VISIBLE);
        }

        holder.userName.setText(ContactUtils.getDisplayName(photo.ownerHash));

		// A null or empty description hides the view, so a recycled row shows no stale text.
		if (photo.description != null && !photo.description.isEmpty()) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(MentionHighlighter.linkify(context, photo.description, activityHost));
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
            holder.descriptionView.setVisibility(View.GONE);
		}

        LayoutInflater inflater = LayoutInflater.from(context);

        String dateStr = RelativeTimeUtil.getRelativeTimeString(context, photo.timestamp);
        holder.dateView.setText(dateStr);

        // Captured so the anonymous listeners below can pass this adapter to FlagDialogFragment.
        final PhotoFeedAdapter adapter = this;

        // Both action buttons open the same options dialog; the cast requires the context to be a
        // FragmentActivity.
        holder.userActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlagDialogFragment dialog = FlagDialogFragment.newInstance(context, photo, adapter);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "options");
            }});

        holder.photoActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlagDialogFragment dialog = FlagDialogFragment.newInstance(context, photo, adapter);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "options");
            }});

        // When false, the listener stays null from the reset above, so toggling the button sends
        // nothing.
        if(showFollowButton) {
            holder.followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a check on a user not yet in the session cache sends a follow;
                    // unchecking does nothing.
                    if(isChecked && !UserSession.INSTANCE.followees.contains(photo.ownerHash)) {
                        FollowRequest followRequest = new FollowRequest(photo.ownerHash);
                        PhotoSocialService.INSTANCE.followUser(followRequest);
                    }
                }
            });
        }

        // Name and avatar taps both report the owner hash to the host.
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorClickListener.onAuthorClick(photo.ownerHash);
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorClickListener.onAuthorClick(photo.ownerHash);
            }
        });

        // rank is shown as the like count: a rank of 3 picks the plural form for 3 and fills in 3,
        // while 0 or less hides the view.
        if (photo.rank > 0) {
            String likeString = context.getResources().getQuantityString(R.plurals.like_count_plural, photo.rank, photo.rank);
            holder.likeCountView.setText(likeString);
            holder.likeCountView.setVisibility(View.VISIBLE);
        } else {
            holder.likeCountView.setVisibility(View.GONE);
        }

		// Opens the user list in likes mode for this content, passing the author hash as well.
		holder.likeCountView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			
				Intent intent = new Intent(context, UserListActivity.class);
				intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.LIKES);
				intent.putExtra("content_id_extra", photo.contentId);
				intent.putExtra("author_id_extra", photo.ownerHash);
				context.startActivity(intent);
			}
		});


        holder.commentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(CommentListIntents.newIntent(context, photo.contentId));
            }
        });

        // Cleared first because a recycled row still holds the preview views added for its
        // previous photo.
        holder.commentsView.removeAllViews();
        // With no comments the label is the plain comment string; with 5 it becomes the plural
        // form filled with 5.
        String commentString = context.getResources().getString(R.string.comment);
        if(photo.commentCount > 0) {
            commentString = context.getResources().getQuantityString(R.plurals.view_comments_plural, photo.commentCount, photo.commentCount);
        }
        holder.commentsCountView.setText(commentString);

        // The break fires once added reaches limit, so at most two previews are built: with three
        // comments, the third one stops the loop.
        int added = 0;
        int limit = 2;

        for(PhotoComment comment : photo.comments) {

            if(added > limit - 1) {
                break;
            }

            // Records the name carried by the comment for this owner hash before the lookup below
            // reads the name by that same hash.
            ContactUtils.putCustomName(comment.getOwnerHash(), comment.getDisplayName());

            View commentItem = inflater.inflate(R.layout.comment_preview_list_entry, null);
            CircularImageView commentAvatar = (CircularImageView) commentItem.findViewById(R.id.comment_avatar);
            String displayName = ContactUtils.getDisplayName(comment.getOwnerHash());

            AvatarUtils.loadAvatar(commentAvatar, comment.getOwnerHash());

            TextView commentText = (TextView) commentItem.findViewById(R.id.comment_span_text);
            SpannableString text = MentionHighlighter.linkify(context, displayName + " " + comment.getText(), null);
            // The text is the name, a space and the comment, so the bold span covers just the
            // name: for "Ana" it spans indices 0 to 2.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setText(text);

            holder.commentsView.addView(commentItem);
            added++;
        }

        holder.commentsCountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(CommentListIntents.newIntent(context, photo.contentId));
            }
        });

        // The encoded bytes are fetched only when the share area is tapped, not at bind time.
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fetch the encoded image bytes and hand them to the share flow
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(photo.uri)
                        .setProgressiveRenderingEnabled(false)
                        .build();

                DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                        Fresco.getImagePipeline().fetchEncodedImage(imageRequest, context);

                BaseDataSubscriber<CloseableReference<PooledByteBuffer>> shareImageSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onNewResultImpl(
                            DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                        // Intermediate results are ignored; only the finished result is shared.
                        if (!dataSource.isFinished()) {
                            return;
                        }

                        CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            PooledByteBuffer imageBuffer = imageReference.get();
                            try {
                                PooledByteBufferInputStream inputStream = new PooledByteBufferInputStream(imageBuffer);
                                // The stream reads from the buffer the reference owns, so the
                                // inner finally closes the stream before the outer finally
                                // releases the reference.
                                try {
                                    Uri imageUri = ShareImageUtils.getShareUri(inputStream);
                                    InviteManager.INSTANCE.shareImage((FragmentActivity) context, photo, imageUri);

                                } catch (Exception ex) {
                                }
                                finally {
                                    Closeables.closeQuietly(inputStream);
                                }

                            }
                            catch (Exception ex) {
                            }
                            finally {
                                CloseableReference.closeSafely(imageReference);
                            }
                        }

                    }

                    @Override
                    protected void onFailureImpl(
                            DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    }

                };
                // The UI thread executor runs the callbacks on the main thread, where the activity
                // is handed to InviteManager.
                dataSource.subscribe(shareImageSubscriber, UiThreadImmediateExecutorService.getInstance());
            }
        });

	}

    /**
     * putExtra accepts the Photo, so it is Parcelable or Serializable and the zoom screen receives
     * its own copy.
     */
    private void setZoomClickListener(final SimpleDraweeView photoImage, final Photo photo) {

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GestureZoomImageActivity.class);
                intent.putExtra("bundle_display_photo", photo);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The listener is set before setChecked; setChecked does not trigger an OnClickListener, so
     * restoring state on bind sends no like request.
     */
    protected void bindLikeButton(final PhotoViewHolder holder, final Photo photo) {

        holder.likeButton.setEnabled(true);
        holder.likeButton.setVisibility(View.VISIBLE);
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The tap has already toggled the button, so its checked state is the one asked
                // for, even when the row was not rebound since the last tap. photo.liked is not
                // changed here.
                LikeRequest request = new LikeRequest(photo.contentId, holder.likeButton.isChecked());
                PhotoSocialService.INSTANCE.likePhoto(request);
            }
        });

        // Checked state is restored from photo.liked on every bind, overwriting any state left
        // from the previous photo in this holder.
        holder.likeButton.setChecked(photo.liked);
    }

    /**
     * No header holder is created; bindHeader below does nothing for this adapter.
     */
    @Override
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    void bindHeader(int position, HeaderViewHolder holder) {
    }

    /**
     * The parent is passed with attach set to false so the loading row gets layout params from the
     * list without being added to it here.
     */
    @Override
    protected FooterViewHolder createFooterViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.loading_list_entry, parent, false);
        return new LoadingViewHolder(view);
    }

    /**
     * Adds nothing to FooterViewHolder beyond wrapping the inflated loading view.
     */
    public static final class LoadingViewHolder extends FooterViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

}
