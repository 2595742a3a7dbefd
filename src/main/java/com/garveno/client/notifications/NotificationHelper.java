/*
 * Turns decoded push bodies into Android notifications and runs a periodic check that posts a feed
 * reminder after a long stretch without notifications. Comment and like pushes for the same photo
 * are merged into one PushNotification kept in pendingNotifications under a type-and-photo key, so
 * each new push reposts under the same tag and id and replaces what is shown; follower and mention
 * pushes are posted singly. Each push handler checks a per-type preference, skips events caused by
 * the signed-in user, and loads the actor's avatar before posting unless an aggregate already has
 * one. Every post stores a timestamp in Prefs. The alarm armed by refresh calls checkInactivity,
 * which, after three days without a post, loads a feed page and counts newer photos through
 * EventBus callbacks.
 */
package com.garveno.client.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.Photo;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.PublishImageUtil;
import com.garveno.client.utils.ScreenUtil;
import com.caltaren.wire.push.CommentMentionPushBody;
import com.caltaren.wire.push.ContentMentionPushBody;
import com.caltaren.wire.push.NewCommentPushBody;
import com.caltaren.wire.push.NewFollowerPushBody;
import com.caltaren.wire.push.NewLikePushBody;
import com.caltaren.wire.push.PushBody;

import app.model.PushRegistration;
import app.model.SearchHit;
import app.model.SearchResponse;
import app.model.TimedPage;
import app.request.FeedPageQuery;
import app.request.StatusResult;
import app.social.PhotoSocialService;
import contacts.ContactUtils;
import prefs.Prefs;
import navigation.CommentListIntents;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public enum NotificationHelper
{
    INSTANCE;

    /**
     * Android vibration pattern in milliseconds, alternating pause and buzz: wait 100, vibrate
     * 200, wait 250, vibrate 200.
     */
    private static final long[] VIBRATE_PATTERN = {100L, 200L, 250L, 200L};
    /**
     * Avatar edge in pixels, converted from 64 dp once at class load; it is used both to request
     * the avatar and to size the round bitmap.
     */
    private static final int AVATAR_SIZE = (int)ScreenUtil.dpToPx(64.0F);

    /**
     * True from the start of an inactivity check until a background feed response or failure
     * arrives. While it is set, alarms start no new check and the EventBus subscription is kept.
     * Volatile so a write is visible to any thread that reads it.
     */
    private volatile boolean checkInProgress = false;
    /**
     * Counts photos newer than the last seen one; it is reset to zero when a check starts and
     * compared with 5 before the reminder is posted.
     */
    private final AtomicInteger unseenCount = new AtomicInteger(0);
    /**
     * Holds comment and like aggregates keyed by notificationKey, such as "NewLike:" plus the
     * photo id. Entries are removed only by cancelNewComment and cancelNewLike, so an aggregate
     * keeps growing until its photo is cleared.
     */
    private final ConcurrentHashMap<String, PushNotification> pendingNotifications = new ConcurrentHashMap<>();


    /**
     * Arms the daily alarm that NotificationAlarmReceiver receives to run checkInactivity, unless
     * it is armed already, and registers the push token once signed in.
     */
    public void refresh() {
        Context context = GarvenoApplication.getContext();
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent when no
        // matching one exists, so the alarm is armed only when none is registered; the match uses
        // the same request code 0 and receiver intent as the one created below.
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm first fires one day from now and then roughly daily; as an inexact RTC
            // alarm, the system may batch it, and it does not wake a sleeping device.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        // Runs on every refresh, whether or not the alarm was armed just now.
        registerCurrentToken();
    }

    /**
     * Resends the token held by UserSession; nothing is sent while that token is null or the user
     * is signed out.
     */
    public void registerCurrentToken() {
        String token = UserSession.INSTANCE.getFirebaseToken();
        registerPushToken(token);
    }

    public void registerPushToken(String token) {
        // A token that arrives while signed out is dropped here; it is sent later when
        // registerCurrentToken runs again with a session.
        if (token != null && UserSession.INSTANCE.isLoggedIn()) {
            PushRegistration pr = new PushRegistration();
            pr.pushToken = token;
            PhotoSocialService.INSTANCE.postClientInfo(pr);
        }
    }

    /**
     * Returns null for body types other than new comment and new like. The prefixes must match
     * those in cancelNewComment and cancelNewLike, or cancelling would miss the stored aggregate.
     */
    private String notificationKey(PushBody body) {
        String key = null;
        if ((body instanceof NewCommentPushBody)) {
            key = "NewComment:" + ((NewCommentPushBody)body).getContentId();
        } else if ((body instanceof NewLikePushBody)) {
            key = "NewLike:" + ((NewLikePushBody)body).getContentId();
        }
        return key;
    }

    public void cancelNewComment(Context context, String contentId) {
        // Removing the entry first means the next comment on this photo starts a fresh aggregate
        // with one body and no icon, so its count restarts.
        PushNotification notification = pendingNotifications.remove("NewComment:" + contentId);
        if (notification != null) {
            NotificationManagerCompat.from(context).cancel(notification.getTag(), notification.getId());
        }
    }

    public void cancelNewLike(Context context, String contentId) {
        // Works like cancelNewComment but for the like aggregate; the next like recreates it.
        PushNotification notification = pendingNotifications.remove("NewLike:" + contentId);
        if (notification != null) {
            NotificationManagerCompat.from(context).cancel(notification.getTag(), notification.getId());
        }
    }

    /**
     * Clears the comment and like notifications of one photo, as when that photo is opened.
     */
    public void clearForContent(Context context, String contentId) {
        cancelNewComment(context, contentId);
        cancelNewLike(context, contentId);
    }

    /**
     * Follower pushes are not aggregated: each one is posted once the follower's avatar loads or
     * fails. The follower's display name is cached first so the notification text can show it.
     */
    public void handleNewFollower(final Context context, NewFollowerPushBody body) {
        final String followerHandle = body.getFollowerUserHandle();
        // A follow carrying the signed-in user's own id is ignored before anything is cached.
        if (followerHandle != null && followerHandle.equals(UserSession.INSTANCE.getUserHashId())) {
            return;
        }

        ContactUtils.putCustomName(followerHandle, body.getFollowerDisplayName());
        // Contact sync runs for known contacts even when the notification itself is switched off
        // below.
        if (ContactUtils.hasContact(followerHandle)) {
            PhotoSocialService.INSTANCE.syncContact(followerHandle);
        }

        // A disabled preference still records the time, so a suppressed push delays the three-day
        // inactivity check just as a posted one does.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_follower_pref", true)) {
            Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        AvatarUtils.prefetchAvatar(context, followerHandle, AVATAR_SIZE, new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                showNewFollowerNotification(context, followerHandle, bitmap);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                showNewFollowerNotification(context, followerHandle, null);
            }
        });
    }

    /**
     * Adds the comment to its photo's aggregate and reposts it. Example: a second comment on photo
     * p finds "NewComment:p" holding one body and becomes its second body; the repost then shows
     * the first commenter's name with 1 more.
     */
    public void handleNewComment(final Context context, NewCommentPushBody body) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_comment_pref", true)) {
            Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String commenterUserHandle = body.getCommenterUserHandle();
        if (commenterUserHandle != null && commenterUserHandle.equals(UserSession.INSTANCE.getUserHashId())) {
            return;
        }

        ContactUtils.putCustomName(commenterUserHandle, body.getCommenterDisplayName());
        final String key = notificationKey(body);
        // putIfAbsent keeps any existing aggregate, so later comments on the same photo join the
        // first one instead of replacing it.
        pendingNotifications.putIfAbsent(key, new NewCommentNotification());
        final NewCommentNotification aggregate = (NewCommentNotification)pendingNotifications.get(key);
        aggregate.addBody(body);

        // If an icon is already set, the repost happens at once and keeps that icon; only an
        // aggregate without an icon waits for this commenter's avatar.
        if (aggregate.getIcon() != null) {
            postPushNotification(context, aggregate);
        } else {
            AvatarUtils.prefetchAvatar(context, commenterUserHandle, AVATAR_SIZE, new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    Bitmap roundBitmap = toRoundAvatar(context, bitmap);
                    // Looked up again by key, so the post uses whichever aggregate is current for
                    // the photo and includes bodies added during the load. There is none once the
                    // photo's notifications were cleared during the load, and nothing is posted.
                    NewCommentNotification pending = (NewCommentNotification)pendingNotifications.get(key);
                    if (pending == null) {
                        return;
                    }
                    pending.setIcon(roundBitmap);
                    postPushNotification(context, pending);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // A failed avatar load still posts, but with no large icon; the icon stays
                    // null, so the next comment tries again.
                    NewCommentNotification pending = (NewCommentNotification)pendingNotifications.get(key);
                    if (pending == null) {
                        return;
                    }
                    postPushNotification(context, pending);
                }
            });
        }
    }

    /**
     * Uses the same aggregation as handleNewComment under the "NewLike:" key.
     */
    public void handleNewLike(final Context context, NewLikePushBody body) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_like_pref", true)) {
            Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String likerUserHandle = body.getLikerUserHandle();
        if (likerUserHandle != null && likerUserHandle.equals(UserSession.INSTANCE.getUserHashId())) {
            return;
        }

        ContactUtils.putCustomName(likerUserHandle, body.getLikerDisplayName());
        final String key = notificationKey(body);
        pendingNotifications.putIfAbsent(key, new NewLikeNotification());
        final NewLikeNotification aggregate = (NewLikeNotification)pendingNotifications.get(key);
        aggregate.addBody(body);

        if (aggregate.getIcon() != null) {
            postPushNotification(context, aggregate);
        } else {
            AvatarUtils.prefetchAvatar(context, likerUserHandle, AVATAR_SIZE, new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    Bitmap roundBitmap = toRoundAvatar(context, bitmap);
                    NewLikeNotification pending = (NewLikeNotification)pendingNotifications.get(key);
                    if (pending == null) {
                        return;
                    }
                    pending.setIcon(roundBitmap);
                    postPushNotification(context, pending);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    NewLikeNotification pending = (NewLikeNotification)pendingNotifications.get(key);
                    if (pending == null) {
                        return;
                    }
                    postPushNotification(context, pending);
                }
            });
        }
    }

    /**
     * Each photo mention is posted on its own, without aggregation, after the publisher's avatar
     * loads or fails.
     */
    public void handleContentMention(final Context context, ContentMentionPushBody body) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_tagged_photo_pref", true)) {
            Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String publisherUserHandle = body.getPublisherUserHandle();
        final String contentId = body.getContentId();
        body.getDescription();

        if (publisherUserHandle != null && publisherUserHandle.equals(UserSession.INSTANCE.getUserHashId())) {
            return;
        }

        AvatarUtils.prefetchAvatar(context, publisherUserHandle, AVATAR_SIZE, new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                showContentMentionNotification(context, publisherUserHandle, bitmap, contentId);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                showContentMentionNotification(context, publisherUserHandle, null, contentId);
            }
        });
    }

    /**
     * The notification id is the publisher's hash, so a newer mention from the same publisher
     * replaces the shown one even for another photo; the PendingIntent request code comes from the
     * photo id.
     */
    private void showContentMentionNotification(Context context, String publisherUserHandle, Bitmap bitmap, String contentId) {
        Intent intent = CommentListIntents.createSinglePhotoIntent(context, contentId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        // A null bitmap falls back to the default avatar here, so the failure path still gets a
        // large icon, unlike the comment and like aggregates.
        Bitmap roundBitmap = toRoundAvatar(context, bitmap);
        String publisherDisplayName = ContactUtils.getDisplayName(publisherUserHandle);
        showNotification(
                "PhotoMentionTag",
                publisherUserHandle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_photo_tagged, publisherDisplayName),
                stackBuilder.getPendingIntent(contentId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT),
                roundBitmap);
    }


    /**
     * Comment mentions are posted singly after the commenter's avatar loads or fails; tapping one
     * opens the photo the comment is on.
     */
    public void handleCommentMention(final Context context, CommentMentionPushBody body) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("new_mention_comment_pref", true)) {
            Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String commenterUserHandle = body.getCommenterUserHandle();
        final String contentId = body.getContentId();
        final String commentId = body.getCommentId();
        final String commentText = body.getComment();
        if (commenterUserHandle != null && commenterUserHandle.equals(UserSession.INSTANCE.getUserHashId())) {
            return;
        }

        AvatarUtils.prefetchAvatar(context, commenterUserHandle, AVATAR_SIZE, new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                showCommentMentionNotification(context, commenterUserHandle, bitmap, contentId, commentId, commentText);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                showCommentMentionNotification(context, commenterUserHandle, null, contentId, commentId, commentText);
            }
        });
    }

    /**
     * Uses its own tag, so it never replaces a photo mention from the same user, while a newer
     * comment mention by this commenter replaces the older one.
     */
    private void showCommentMentionNotification(Context context, String commenterUserHandle, Bitmap bitmap, String contentId, String commentId, String commentText) {
        Intent intent = CommentListIntents.createSinglePhotoIntent(context, contentId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        Bitmap roundBitmap = toRoundAvatar(context, bitmap);
        String commenterDisplayName = ContactUtils.getDisplayName(commenterUserHandle);
        showNotification(
                "CommentMentionTag",
                commenterUserHandle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_comment_mention, commenterDisplayName),
                stackBuilder.getPendingIntent(contentId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT),
                roundBitmap);
    }

    /**
     * Opens the follower's profile; the follower's hash serves as both the notification id and the
     * PendingIntent request code.
     */
    private void showNewFollowerNotification(Context context, String followerHandle, Bitmap bitmap) {
        Intent intent = CommentListIntents.createProfileIntent(context, followerHandle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        Bitmap roundBitmap = toRoundAvatar(context, bitmap);
        String followerDisplayName = ContactUtils.getDisplayName(followerHandle);
        showNotification(
                "NewFollowerTag",
                followerHandle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_new_follower_body, followerDisplayName),
                stackBuilder.getPendingIntent(followerHandle.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT),
                roundBitmap);
    }

    /**
     * Every notification is posted through here via showNotification, so the stored timestamp
     * marks the latest post, which checkInactivity measures from.
     */
    private void postNotification(Notification notification, String tag, int id) {
        NotificationManagerCompat.from(GarvenoApplication.getContext()).notify(tag, id, notification);
        Prefs.putLong("last_notification_timestamp", System.currentTimeMillis());
    }

    /**
     * Called from the alarm, and does nothing while a check is running or the user is signed out.
     * Example: if nothing has been posted yet, the stored time defaults to 0, so elapsed equals
     * the whole epoch time and the check starts at the first alarm.
     */
    public void checkInactivity(Context context) {
        if (!checkInProgress && UserSession.INSTANCE.isLoggedIn()) {
            long lastNotifTimeMillis = Prefs.getLong("last_notification_timestamp", 0L);

            long elapsed = System.currentTimeMillis() - lastNotifTimeMillis;
            // three days without a notification
            if (elapsed >= 259200000L) {
                // 259200000 ms is 3 × 86,400,000 ms. The flag is set and the count reset before
                // the load, so a repeated alarm cannot start a second check and counting begins at
                // zero.
                checkInProgress = true;
                unseenCount.set(0);

                // Registering before the load ensures the response event is observed;
                // showContentAvailableIfNeeded unregisters once the check ends.
                EventBus.getDefault().register(this);
                TimedPage pageToLoad = new TimedPage(
                        PhotoSocialService.INSTANCE.serializeDefaultQuery(), 5);
                PhotoSocialService.INSTANCE.loadFeedPage(pageToLoad, true);
            }
        }
    }

    /**
     * Counting and clearing the flag happen only for background responses. Otherwise
     * checkInProgress stays set, showContentAvailableIfNeeded does nothing, and later alarms start
     * no new check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventSuccess(FeedPageQuery page) {
        if (page.isBackground()) {
            String previousFirstContentId = Prefs.getString("last_seen_feed_photo", null);
            countUnseenPhotos(previousFirstContentId, page.getResponse());
            checkInProgress = false;
        }
        showContentAvailableIfNeeded();
    }

    /**
     * Only background failures end the check. The count was reset at the start and is raised only
     * by a successful response, so it stays at zero here and no reminder is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventFailure(StatusResult status) {
        if (status.isBackground()) {
            checkInProgress = false;
            showContentAvailableIfNeeded();
        }
    }

    /**
     * Counts hits from the top of the page until it meets the photo stored as last seen. Example:
     * if that photo is the third hit, the count grows by 2; if it is absent or nothing was stored,
     * every hit is counted.
     */
    private void countUnseenPhotos(String previousFirstContentId, SearchResponse response) {
        // An empty hit list leaves the count unchanged.
        if (response.hits.hits.length > 0) {
            SearchHit[] hits = response.hits.hits;
            int feedSize = hits.length;
            for (int i = 0; i < feedSize && !Photo.fromResponse(hits[i]).contentId.equals(previousFirstContentId); i++) {
                unseenCount.incrementAndGet();
            }
        }
    }

    /**
     * Ends the EventBus subscription once no check is running, then posts the reminder if at least
     * 5 unseen photos were counted.
     */
    private void showContentAvailableIfNeeded() {
        if (!checkInProgress) {
            EventBus.getDefault().unregister(this);
            if (unseenCount.get() >= 5) {
                Context context = GarvenoApplication.getContext();
                Intent intent = CommentListIntents.createFeedIntent(context);
                // FLAG_CANCEL_CURRENT discards any earlier reminder PendingIntent with request
                // code 0 and creates a new one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // A fixed tag and id 0 mean a newer reminder replaces an older one still shown;
                // the reminder has no large icon.
                showNotification(
                        "ContentAvailable",
                        0,
                        context.getString(R.string.notification_content_available_title),
                        context.getString(R.string.notification_content_available_body),
                        pendingIntent,
                        null);
            }
        }
    }

    /**
     * Rebuilds the whole notification from the aggregate each time. The tag and id depend only on
     * the photo, so the repost replaces the notification already shown instead of adding another.
     */
    private void postPushNotification(Context context, PushNotification notification) {
        showNotification(
                notification.getTag(),
                notification.getId(),
                notification.getTitle(context),
                notification.getText(context),
                notification.createContentIntent(context),
                notification.getIcon());
    }

    /**
     * Builds and posts one notification; setAutoCancel removes it when tapped, and the large icon
     * is set only for a non-null bitmap.
     */
    private void showNotification(String tag, int id, String title, String body, PendingIntent pendingIntent, Bitmap icon) {
        Context context = GarvenoApplication.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notif_icon)
                .setColor(context.getResources().getColor(R.color.blue_primary))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setVibrate(VIBRATE_PATTERN)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        postNotification(builder.build(), tag, id);
    }

    /**
     * A null bitmap yields the default avatar drawable as decoded, not rounded; a loaded bitmap is
     * passed to createRoundBitmap with AVATAR_SIZE.
     */
    private Bitmap toRoundAvatar(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            return PublishImageUtil.createRoundBitmap(AVATAR_SIZE, bitmap);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar);
        }
    }
}
