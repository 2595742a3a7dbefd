/*
 * Shows a photo's comments in a list and lets the user post new ones. Comments are requested from
 * PhotoSocialService in pages of 20, moving back from oldestLoadedTime. The replies come back as
 * EventBus events handled on the main thread, which is why the activity registers before its first
 * request. A sent comment appears at once as PENDING and is matched to its success or failure
 * event by its UUID. The commentsLoading flag allows one page request at a time, and
 * allCommentsLoaded stops paging after a short page.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.global.PhotoComment;
import com.garveno.client.global.UserSession;
import com.garveno.client.notifications.NotificationHelper;
import com.garveno.client.utils.MentionHighlighter;
import com.garveno.client.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.model.Comment;
import app.model.CommentRequest;
import app.model.CommentsResponse;
import app.model.ContentPage;
import navigation.CommentListIntents;
import app.request.CommentCommand;
import app.request.CommentQuery;
import app.request.CommentsQuery;
import app.request.CommentsCommand;
import android.support.v4.graphics.drawable.DrawableCompat;
import app.social.PhotoSocialService;

/**
 * Activity displaying the comments for a photo and letting the user post new
 * ones. Older comments are loaded page by page while scrolling.
 */
public class PhotoCommentsActivity extends BaseActivity implements ActivityHost {

    // activity managed members
    private String contentId;

    // view members
    protected RecyclerView commentsRecycler;
    /**
     * Reads this activity's list through getComment and getCommentCount.
     */
    protected CommentsAdapter commentsAdapter;
    private EditText commentInput;
    private ImageButton sendButton;
    private View emptyView;
    private ProgressBar emptyProgress;
    private TextView emptyHeadline;

    // underlying list member
    private final ArrayList<PhotoComment> comments = new ArrayList<>();

    // state members
    private AtomicBoolean commentsLoading = new AtomicBoolean(false);
    /**
     * Set once a page returns fewer than 20 comments; after that, scrolling asks for no more
     * pages.
     */
    private AtomicBoolean allCommentsLoaded = new AtomicBoolean(false);

    // time from which the next page of comments is requested
    private long oldestLoadedTime = System.currentTimeMillis();

    protected Handler handler = new Handler();

    private void readContentId(Intent intent) {
        final Bundle extras = intent.getExtras();
        // getExtras returns null for an intent without extras, so getString then throws; the
        // intent must carry the content id.
        contentId = extras.getString("bundle_comments_content_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.comments_toolbar);
        toolbar.setTitle(R.string.comments);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        Drawable drawable =
                DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(drawable.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    onBackPressed();
                }
            }
        });

        readContentId(getIntent());
        // Without a content id there is nothing to load or post to, so the activity closes before
        // building any views.
        if (contentId == null) {
            finish();
            return;
        }

        commentsRecycler = (RecyclerView) findViewById(R.id.comments_recycler);
        commentsAdapter = new CommentsAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reversed layout puts position 0 at the bottom, so a comment added at index 0 appears at
        // the bottom and older pages grow upward.
        layoutManager.setReverseLayout(true);
        commentsRecycler.setLayoutManager(layoutManager);
        commentsRecycler.setAdapter(commentsAdapter);
        // Scrolling near the far end asks for another page; the 5 is passed to
        // EndlessScrollListener as given.
        commentsRecycler.addOnScrollListener(new EndlessScrollListener(
                (LinearLayoutManager) commentsRecycler.getLayoutManager(), 5) {
            @Override
            public void onLoadMore() {
                if (!allCommentsLoaded.get()) {
                    loadComments(false);
                }
            }
        });

        emptyView = findViewById(R.id.comments_list_empty_view);
        emptyProgress = (ProgressBar) findViewById(R.id.empty_list_loading_photos);
        emptyHeadline = (TextView) findViewById(R.id.empty_list_headline);
        emptyHeadline.setText(getString(R.string.loading_comments));

        sendButton = (ImageButton) findViewById(R.id.comment_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        Drawable sendDrawable = DrawableCompat.wrap(sendButton.getDrawable());
        DrawableCompat.setTintList(sendDrawable, getResources().getColorStateList(R.color.send_button_colors));
        sendButton.setImageDrawable(sendDrawable);
        // Starts disabled; the text watcher enables it only while the input holds at least one
        // character.
        sendButton.setEnabled(false);

        commentInput = (EditText) findViewById(R.id.comment_input_edit_text);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    handled = true;
                }
                return handled;
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence != null && charSequence.length() >0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Old colour spans are removed first, so highlights from earlier text do not
                // linger before MentionHighlighter marks the current text again.
                ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    editable.removeSpan(span);
                }
                MentionHighlighter.highlightEditable(PhotoCommentsActivity.this, editable);
            }
        });
        // Registered before the first load so the reply event reaches this activity; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);

        loadComments(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears the input even when it is empty. Non-empty text becomes a PENDING comment with a
     * fresh UUID, shown at once and then posted. The UUID is the key that the success and failure
     * events are matched against.
     */
    private void sendComment() {
        String text = commentInput.getText().toString();
        commentInput.setText("");
        if (!text.isEmpty()) {
            PhotoComment comment = new PhotoComment(UUID.randomUUID().toString(),
                    UserSession.INSTANCE.getUserHashId(), text, System.currentTimeMillis(),
                    PhotoComment.CommentStatus.PENDING,
                    UserSession.INSTANCE.getDisplayName());

            prependComment(comment);
            // Post comment to backend
            CommentRequest commentRequest =
                    new CommentRequest(contentId, comment.getUuid(),
                            "TEXT", comment.getText());
            PhotoSocialService.INSTANCE.postComment(commentRequest);
        }
        // Updates the empty view whether or not a comment was sent.
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-posts the comment with the given id, marking it as pending again.
     *
     * @param commentId the comment id to retry
     */
    protected void retryComment(String commentId) {
        // Looks at every comment, so every entry with a matching id is marked pending again and
        // reposted.
        for (int i = 0; i < comments.size(); i++) {
            PhotoComment comment = comments.get(i);
            if (comment.getUuid().equals(commentId)) {
                comment.setStatus(PhotoComment.CommentStatus.PENDING);
                commentsAdapter.notifyItemChanged(i);
                CommentRequest commentRequest = new CommentRequest(contentId, comment.getUuid(), "TEXT",
                        comment.getText());
                PhotoSocialService.INSTANCE.postComment(commentRequest);
            }
        }
    }

    private void markCommentSuccess(PhotoComment comment, int position) {
        // The post is recorded in analytics before the row is redrawn as successful.
        AnalyticsTracker.INSTANCE.trackCommentPosted(contentId);
        comment.setStatus(PhotoComment.CommentStatus.SUCCESS);
        commentsAdapter.notifyItemChanged(position);
    }

    private void markCommentFailure(PhotoComment comment, int position) {
        comment.setStatus(PhotoComment.CommentStatus.FAILURE);
        commentsAdapter.notifyItemChanged(position);
    }

    /**
     * Returns a comment at the given index.
     *
     * @param index The index position of the comment to be retrieved.
     * @return The {@link PhotoComment}.
     */
    protected PhotoComment getComment(int index) {
        return this.comments.get(index);
    }

    /**
     * Gets the number of comments currently displayed by this {@link PhotoCommentsActivity}.
     *
     * @return The number of comments.
     */
    protected int getCommentCount() {
        return this.comments.size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCommentEventFailure(CommentCommand command) {
        // The failed post is found by comment id; the matching row switches to FAILURE and is
        // redrawn.
        for (int i = 0; i < comments.size(); i++) {
            PhotoComment comment = comments.get(i);
            if (comment.getUuid().equals(command.getCommentId())) {
                markCommentFailure(comment, i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCommentsEventFailure(CommentsCommand event) {
        // Clears the loading flag without setting allCommentsLoaded, so a later scroll can ask for
        // the same page again.
        commentsLoading.set(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCommentEventSuccess(CommentQuery event) {
        // Matches the confirmed post by comment id and marks each matching row as successful.
        for (int i = 0; i < comments.size(); i++) {
            PhotoComment comment = comments.get(i);
            if (comment.getUuid().equals(event.getCommentId())) {
                markCommentSuccess(comment, i);
            }
        }

        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a loaded page of comments to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCommentsEventSuccess(CommentsQuery event) {
        // Clears notifications for this content once its comments have been loaded.
        NotificationHelper.INSTANCE.clearForContent(this, contentId);

        CommentsResponse commentResponseModels = event.getComments();
        if (commentResponseModels.comments.length > 0) {
            ArrayList<PhotoComment> newComments = new ArrayList<>();

            for (Comment commentModel : commentResponseModels.comments) {
                PhotoComment comment = PhotoComment.fromResponse(commentModel);
                // Saves each author's display name through ContactUtils before the comment is
                // listed.
                contacts.ContactUtils.putCustomName(comment.getOwnerHash(), comment.getDisplayName());
                newComments.add(comment);
            }
            Collections.sort(newComments);
            // After sorting, the last comment's timestamp becomes the point the next page request
            // starts from.
            oldestLoadedTime = newComments.get(newComments.size() - 1).getTimestamp();
            appendComments(newComments);
        }


        // A page of fewer than 20 ends paging: 20 returned means more may exist, while 7 means the
        // list is complete.
        if (commentResponseModels.comments.length < 20) {
            allCommentsLoaded.set(true);
        }

        if (comments.isEmpty()) {
            // An empty result hides the loading spinner and turns the headline into the
            // no-comments message.
            emptyProgress.setVisibility(View.GONE);
            emptyHeadline.setText(getString(R.string.no_comments));
        }

        // Cleared last, after the page is in the list, so a scroll event cannot start the next
        // request before the list is updated.
        commentsLoading.set(false);

        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepends a comment to the list and scrolls to it.
     *
     * @param comment the comment to prepend
     */
    private void prependComment(PhotoComment comment) {
        // A null comment is ignored. The list is scrolled to index 0 so the new comment is in
        // view.
        if (comment != null) {
            comments.add(0, comment);
            commentsAdapter.notifyItemInserted(0);
            commentsRecycler.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Appends the given comments to the end of the list.
     *
     * @param appendComments the comments to append to the list
     */
    private void appendComments(List<PhotoComment> appendComments) {
        if (appendComments != null && !appendComments.isEmpty()) {
            // The insert starts at the old size: with 20 comments and 15 appended, positions 20 to
            // 34 are reported as new.
            int lastPosition = comments.size();
            comments.addAll(appendComments);
            commentsAdapter.notifyItemRangeInserted(lastPosition, appendComments.size());
        }
    }

    /**
     * compareAndSet lets only one request run at a time; a call during a load does nothing. With
     * reset, the start time moves to now, so the first page holds the newest comments.
     */
    private void loadComments(boolean reset) {
        if (commentsLoading.compareAndSet(false, true)) {
            if (reset) {
                oldestLoadedTime = System.currentTimeMillis();
            }
            // The response is handled in onGetCommentsEventSuccess
            ContentPage contentPage = new ContentPage(contentId, oldestLoadedTime,
                    20);

            PhotoSocialService.INSTANCE.loadComments(contentPage);
        }
    }

    @Override
    public void onUserClick(String userHash) {
        startActivity(CommentListIntents.createProfileIntent(this, userHash));
    }

    @Override
    public void onHashtagClick(String query) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra("extra_query_type",
                SearchResultsActivity.QueryType.HASHTAG);
        startActivity(intent);
    }
}
