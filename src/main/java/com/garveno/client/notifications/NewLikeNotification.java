/*
 * Builds one notification for all likes on a single photo, which NotificationHelper keeps under
 * the photo's key. The first body supplies the id, the name and the photo to open. The shown
 * count, however, comes from the like total carried by the most recently added body, not from how
 * many bodies were added.
 */
package com.garveno.client.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.garveno.client.R;
import com.caltaren.wire.push.NewLikePushBody;
import com.caltaren.wire.push.PushBody;

import contacts.ContactUtils;
import navigation.CommentListIntents;

public final class NewLikeNotification extends PushNotification
{
    /**
     * Holds the total from the latest added body and is 0 until the first one arrives.
     */
    private int totalLikes = 0;

    @Override
    protected String getTag() {
        return "NewLikeTag";
    }

    @Override
    protected int getId() {
        return ((NewLikePushBody)getFirstBody()).getContentId().hashCode();
    }

    @Override
    protected void addBody(PushBody pb) {
        super.addBody(pb);
        // This is overwritten on every add, so the text reflects the most recently added body's
        // total.
        this.totalLikes = ((NewLikePushBody)pb).getTotalLikes();
    }

    @Override
    protected String getText(Context context) {
        String name = ContactUtils.getDisplayName(((NewLikePushBody)getFirstBody()).getLikerUserHandle());

        String body;
        // Example: a totalLikes of 4 shows the first liker's name and 3; a total of 1 or less uses
        // the single-like string.
        if (this.totalLikes > 1) {
            body = context.getString(R.string.notification_new_like_body_aggregate, name, this.totalLikes - 1);
        } else {
            body = context.getString(R.string.notification_new_like_body, name);
        }
        return body;
    }

    protected String getContentId() {
        return ((NewLikePushBody)getFirstBody()).getContentId();
    }

    @Override
    protected PendingIntent createContentIntent(Context context) {
        Intent intent = CommentListIntents.createSinglePhotoIntent(context, getContentId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        return stackBuilder.getPendingIntent(getId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
