/*
 * Keeps no list of its own: getItemCount and onBindViewHolder both ask the activity, so the
 * activity must call the notify methods after changing its comments, or rows go stale or out of
 * range. Each bind loads the owner's avatar and the display name from contacts. It also sets the
 * text with linked mentions and hashtags that call back into the activity.
 */
package com.garveno.client;

import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.PhotoComment;
import com.garveno.client.utils.MentionHighlighter;
import com.garveno.client.utils.RelativeTimeUtil;

import contacts.ContactUtils;

/**
 * Rows of the comments screen, read from the activity's own list (getComment / getCommentCount).
 * The status line shows the time of a sent comment, "sending" for a pending one, and for a
 * failed one a prompt: a tap on that row posts it again through retryComment.
 */
public final class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    private final PhotoCommentsActivity activity;

    CommentsAdapter(PhotoCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; RecyclerView adds the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_list_entry, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Final so that the retry listener below can capture it; position is always below
        // getCommentCount.
        final PhotoComment comment = activity.getComment(position);

        AvatarUtils.loadAvatar(holder.avatar, comment.getOwnerHash());
        holder.name.setText(ContactUtils.getDisplayName(comment.getOwnerHash()));
        holder.text.setText(MentionHighlighter.linkify(activity, comment.getText(), activity));
        // Without LinkMovementMethod the links from linkify would be drawn but would not react to
        // taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());

        // A recycled row may carry the retry listener of a failed comment, so it is set every time.
        holder.itemView.setOnClickListener(null);
        // setOnClickListener marks a view clickable even when given null, so the flag is reset
        // too, leaving sent and pending rows without tap feedback.
        holder.itemView.setClickable(false);
        switch (comment.getStatus()) {
            case PENDING:
                holder.status.setText(R.string.comment_sending);
                break;
            case FAILURE:
                holder.status.setText(R.string.comment_failed_retry);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uuid, not the position, names the comment, so the retry reaches the
                        // right one even if rows have moved since binding.
                        activity.retryComment(comment.getUuid());
                    }
                });
                break;
            default:
                // Every status other than PENDING and FAILURE lands here and shows the comment's
                // timestamp as a relative time.
                holder.status.setText(RelativeTimeUtil.getRelativeTimeString(activity, comment.getTimestamp()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return activity.getCommentCount();
    }

    static final class CommentViewHolder extends RecyclerView.ViewHolder {
        final CircularImageView avatar;
        final TextView name;
        final TextView text;
        final TextView status;

        CommentViewHolder(View view) {
            super(view);
            avatar = (CircularImageView) view.findViewById(R.id.comment_avatar);
            name = (TextView) view.findViewById(R.id.comment_name);
            text = (TextView) view.findViewById(R.id.comment_span_text);
            status = (TextView) view.findViewById(R.id.comment_status);
        }
    }
}
