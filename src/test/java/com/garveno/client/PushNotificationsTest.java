/*
 * Robolectric tests for push handling: each push is delivered straight to
 * `TeleportFirebaseMessagingService.onMessageReceived` as a Firebase `RemoteMessage`. The
 * resulting notifications are read back from the shadow `NotificationManager` by tag and id. The
 * id is always the `hashCode` of a content id or user handle. The tests cover per-type texts and
 * their aggregation, switching types off in the default shared preferences, clearing a photo's
 * notifications via `NotificationHelper`, the screens a tap opens, and push token registration.
 * Notifications posted by one push stay visible to the pushes that follow within a test.
 */
package com.garveno.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garveno.client.notifications.NotificationHelper;
import com.garveno.client.notifications.TeleportFirebaseInstanceIDService;
import com.garveno.client.notifications.TeleportFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications and the single photo screen a notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    private static ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow gives access to notifications by tag and id and to the total count.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as FCM does: type and JSON body in the message's data. */
    private static void push(String type, String json) {
        // A fresh service per push, so anything kept between pushes must live outside the service
        // instance.
        TeleportFirebaseMessagingService service = Robolectric.buildService(TeleportFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("garveno@fcm.googleapis.com")
                .addData("CaltaRenPushType", type).addData("CaltaRenPushBody", json.replace('\'', '"')).build());
    }

    /** Waits for the notification with this tag and id (the hash of idSource) to show this text. */
    private static void text(String tag, String idSource, String expected) {
        // For likes and comments the id source is the content id; for follower and mention pushes
        // it is a user handle.
        int id = idSource.hashCode();
        TestSupport.await(tag + " " + expected, () -> {
            Notification n = notifications().getNotification(tag, id);
            // `String.valueOf` turns a missing text into "null", which just fails the match, so
            // the wait keeps polling instead of throwing.
            return n != null && expected.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }

    /** The intent a tap on the notification starts (the top of its task stack). */
    private static Intent tap(String tag, String idSource) {
        Intent[] stack = shadowOf(notifications().getNotification(tag, idSource.hashCode()).contentIntent).getSavedIntents();
        // A notification can carry a whole task stack; the last intent is the screen shown on top.
        return stack[stack.length - 1];
    }

    @Test
    public void eachPushTypePostsItsNotificationAndCommentsOnAPhotoAggregate() {
        TestSupport.signIn(TestSupport.standIns());
        push("newFollower", "{'followerUserHandle':'ann','followerDisplayName':'Ann'}");
        text("NewFollowerTag", "ann", "Ann started following you");
        push("newLike", "{'contentId':'p1','likerUserHandle':'bob','likerDisplayName':'Bob','totalLikes':3}");
        // `totalLikes` 3 gives "and 2 others": the named liker plus 3 - 1.
        text("NewLikeTag", "p1", "Bob and 2 others liked your photo");
        push("newComment", "{'contentId':'p1','commenterUserHandle':'carl','commenterDisplayName':'Carl'}");
        text("NewCommentTag", "p1", "Carl commented on your photo");
        push("newComment", "{'contentId':'p1','commenterUserHandle':'dora','commenterDisplayName':'Dora'}");
        // A second comment on the same content id replaces the first notification under the same
        // tag and id, counting one other commenter.
        text("NewCommentTag", "p1", "Carl and 1 others commented on your photo");
        push("contentMention", "{'contentId':'p2','publisherUserHandle':'ann','description':'with @me'}");
        // This id equals the follower notification's id (same handle hash), but the different tag
        // keeps them separate.
        text("PhotoMentionTag", "ann", "Ann mentioned you in a photo");
        push("commentMention", "{'contentId':'p2','commentId':'c1','commenterUserHandle':'dora','comment':'@me look'}");
        text("CommentMentionTag", "dora", "Dora mentioned you in a comment");
        // Five remain: follower, like, one aggregated comment, and the two mentions.
        assertEquals(5, notifications().size());

        Intent profile = tap("NewFollowerTag", "ann");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ann", profile.getStringExtra(ProfileActivity.EXTRA_USER_HASH));
        // A comment mention opens the single photo screen rather than a profile.
        assertEquals(SinglePhotoActivity.class.getName(), tap("CommentMentionTag", "dora").getComponent().getClassName());
    }

    @Test
    public void switchedOffTypesPostNothing() {
        TestSupport.signIn(TestSupport.standIns());
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("new_follower_pref", false)
                .putBoolean("new_comment_pref", false).putBoolean("new_like_pref", false)
                .putBoolean("new_tagged_photo_pref", false).putBoolean("new_mention_comment_pref", false).commit();
        push("newFollower", "{'followerUserHandle':'eve','followerDisplayName':'Eve'}");
        push("newLike", "{'contentId':'q1','likerUserHandle':'eve','totalLikes':1}");
        push("newComment", "{'contentId':'q1','commenterUserHandle':'eve'}");
        push("contentMention", "{'contentId':'q2','publisherUserHandle':'eve'}");
        push("commentMention", "{'contentId':'q2','commentId':'c2','commenterUserHandle':'eve'}");
        // A follower push once its switch is on again marks the end: the others would have come first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("new_follower_pref", true).commit();
        push("newFollower", "{'followerUserHandle':'finn','followerDisplayName':'Finn'}");
        text("NewFollowerTag", "finn", "Finn started following you");
        // Only the final follower notification exists, so none of the five switched-off pushes
        // posted anything.
        assertEquals(1, notifications().size());
    }

    @Test
    public void aPhotoOpenedWhileTheAvatarLoadsKeepsItsNotificationsCleared() {
        TestSupport.signIn(TestSupport.standIns());
        push("newComment", "{'contentId':'r1','commenterUserHandle':'hal','commenterDisplayName':'Hal'}");
        push("newLike", "{'contentId':'r1','likerUserHandle':'hal','likerDisplayName':'Hal','totalLikes':1}");
        // Clears the like and comment for content "r1" while their avatar may still be loading.
        NotificationHelper.INSTANCE.clearForContent(RuntimeEnvironment.getApplication(), "r1");
        // Hal's avatar, loaded once for all three, reaches the cleared photo's pushes first.
        push("newFollower", "{'followerUserHandle':'hal','followerDisplayName':'Hal'}");
        text("NewFollowerTag", "hal", "Hal started following you");
        // A count of one shows the cleared like and comment were not posted again when their
        // shared avatar load finished.
        assertEquals(1, notifications().size());
    }

    @Test
    public void tappingALikeOpensThePhotoAndClearsItsNotifications() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        // `addPhoto` returns the content id the pushes must name for the tap to open this photo.
        String photo = standIns.backend.addPhoto(me, "my red kite", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        push("newLike", "{'contentId':'" + photo + "','likerUserHandle':'gus','likerDisplayName':'Gus','totalLikes':1}");
        text("NewLikeTag", photo, "Gus liked your photo");
        push("newComment", "{'contentId':'" + photo + "','commenterUserHandle':'gus','commenterDisplayName':'Gus'}");
        text("NewCommentTag", photo, "Gus commented on your photo");
        push("newFollower", "{'followerUserHandle':'gus','followerDisplayName':'Gus'}");
        text("NewFollowerTag", "gus", "Gus started following you");

        SinglePhotoActivity shown = TestSupport.start(tap("NewLikeTag", photo));
        // Starting the tapped screen clears both notifications for this content id before `start`
        // returns.
        assertNull(notifications().getNotification("NewLikeTag", photo.hashCode()));
        assertNull(notifications().getNotification("NewCommentTag", photo.hashCode()));
        // The follower notification survives, so clearing is limited to the opened photo's content
        // id.
        assertEquals(1, notifications().size());
        RecyclerView list = shown.findViewById(R.id.photo_list);
        // The adapter may be attached only after loading, so null is part of the wait.
        TestSupport.await("the photo", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        TextView caption = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_info_description);
        assertEquals("my red kite", caption.getText().toString());
    }

    @Test
    public void thePushTokenIsRegisteredOnceSignedInAndOnRefresh() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        // The token is read up front so the backend's copy can be compared against it.
        String token = FirebaseInstanceId.getInstance().getToken();
        TestSupport.launch();
        // Registration happens on launch once signed in, and it finishes asynchronously.
        TestSupport.await("the token", () -> token.equals(standIns.backend.user(me).pushToken));

        // Nulling the backend's copy makes the next wait prove that `onTokenRefresh` sent the
        // token again.
        standIns.backend.user(me).pushToken = null;
        Robolectric.buildService(TeleportFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        TestSupport.await("the refreshed token", () -> token.equals(standIns.backend.user(me).pushToken));
    }
}
