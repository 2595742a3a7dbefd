/*
 * Receives Firebase data messages and reads the push type and JSON body from the payload. It
 * decodes the body into the class for that type and passes it to the matching NotificationHelper
 * handler, with this service as the Context. Messages with an empty payload, a missing field or an
 * unknown type produce no notification.
 */
package com.garveno.client.notifications;

import json.JsonDecodeException;
import json.JsonDecoder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caltaren.wire.push.CommentMentionPushBody;
import com.caltaren.wire.push.ContentMentionPushBody;
import com.caltaren.wire.push.NewCommentPushBody;
import com.caltaren.wire.push.NewFollowerPushBody;
import com.caltaren.wire.push.NewLikePushBody;

import java.util.Map;

public class TeleportFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages that carry data entries are handled; any other message does nothing here.
        if (message.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(message.getData());
            Map<String, String> data = message.getData();
            handlePushData(data.get("CaltaRenPushType"), data.get("CaltaRenPushBody"));
        }
    }

    private void handlePushData(String pushType, String pushBodyJson) {
        // Both fields are needed; if either is missing, the message is dropped before any
        // decoding.
        if (pushType == null || pushBodyJson == null) {
            return;
        }

        JsonDecoder decoder = new JsonDecoder();
        try {
            // Five types are handled; any other string falls to the default branch and is ignored.
            switch (pushType) {
                case "newFollower":
                    NewFollowerPushBody followerBody = decoder.decode(pushBodyJson, NewFollowerPushBody.class);
                    NotificationHelper.INSTANCE.handleNewFollower(this, followerBody);
                    break;

                case "newComment":
                    NewCommentPushBody commentBody = decoder.decode(pushBodyJson, NewCommentPushBody.class);
                    NotificationHelper.INSTANCE.handleNewComment(this, commentBody);
                    break;

                case "newLike":
                    NewLikePushBody likeBody = decoder.decode(pushBodyJson, NewLikePushBody.class);
                    NotificationHelper.INSTANCE.handleNewLike(this, likeBody);
                    break;

                case "contentMention":
                    ContentMentionPushBody contentMentionBody = decoder.decode(pushBodyJson, ContentMentionPushBody.class);
                    NotificationHelper.INSTANCE.handleContentMention(this, contentMentionBody);
                    break;

                case "commentMention":
                    CommentMentionPushBody commentMentionBody = decoder.decode(pushBodyJson, CommentMentionPushBody.class);
                    NotificationHelper.INSTANCE.handleCommentMention(this, commentMentionBody);
                    break;

                default:
                    break;
            }
        } catch (JsonDecodeException e) {
            // A body that fails to decode reaches no handler, and the exception goes no further
            // than this block.
            new StringBuilder("json exception: ").append(e.getMessage());
        }
    }
}
