/*
 * Builds one notification for all comments on a single photo. Its id comes from the photo of the
 * first comment, its text names the first commenter and counts the others, and tapping it opens
 * that photo.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.garveno.client.R;
import com.caltaren.wire.push.NewCommentPushBody;

import contacts.ContactUtils;
import navigation.CommentListIntents;

public final class NewCommentNotification extends PushNotification
{
    @Override
    protected String getTag() {
        return "NewCommentTag";
    }

    @Override
    protected int getId() {
        // This is the hash of the photo id, so every post for the same photo reuses one id under
        // this tag and replaces the notification already shown.
        return ((NewCommentPushBody)getFirstBody()).getContentId().hashCode();
    }

    @Override
    protected String getText(Context context) {
        String name = ContactUtils.getDisplayName(((NewCommentPushBody)getFirstBody()).getCommenterUserHandle());
        int bodyCount = getBodyCount();
        String body;
        // Example: with 3 bodies, the aggregate string gets the first commenter's name and 2; with
        // one body, the plain string is used.
        if (bodyCount > 1) {
            body = context.getString(R.string.notification_new_comment_body_aggregate, name, bodyCount - 1);
        } else {
            body = context.getString(R.string.notification_new_comment_body, name);
        }
        return body;
    }

    @Override
    protected PendingIntent createContentIntent(Context context) {
        Intent intent = CommentListIntents.createSinglePhotoIntent(context, ((NewCommentPushBody)getFirstBody()).getContentId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Using getId as the request code gives each photo its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return stackBuilder.getPendingIntent(getId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
