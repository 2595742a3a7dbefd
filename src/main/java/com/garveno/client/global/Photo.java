/*
 * Holds one photo of a feed together with its like, flag, rank and comment data, and carries it
 * between Android components as a Parcelable. Instances come from fromDraft, for a photo the user
 * is about to post, or from fromResponse, which maps a server search hit and its comment preview.
 * writeToParcel and the Parcel constructor must list the fields in the same order and with the
 * same types, because the parcel stores no field names.
 */
package com.garveno.client.global;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.Comment;
import app.model.ContentItem;
import app.model.SearchHit;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class Photo implements Parcelable {

    public boolean liked = false;
    public boolean flagged = false;
    /**
     * Set from the item's like count in fromResponse.
     */
    public int rank = 0;

    public Uri uri;
    public String description;
    public long timestamp;
    public String displayName;
    public String ownerHash;
    public String checksum;

    public String contentId;
    public int commentCount = 0;
    /**
     * Final, so the constructors add into this list rather than replacing it.
     */
    public final List<PhotoComment> comments = new ArrayList<>();

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        // uri must be set before parcelling, since toString is called on it; the reader parses it
        // back with Uri.parse.
        dest.writeString(uri.toString());
        dest.writeString(description);
        dest.writeLong(timestamp);
        dest.writeString(ownerHash);
        // Booleans travel as ints 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeString(checksum);
        dest.writeInt(rank);
        dest.writeString(displayName);
        dest.writeInt(commentCount);
        // Written last to match the reader, which rebuilds the entries with PhotoComment's class
        // loader.
        dest.writeList(this.comments);
    }

    private Photo(Parcel in) {
        this.contentId = in.readString();
        this.uri = Uri.parse(in.readString());
        this.description = in.readString();
        this.timestamp = in.readLong();
        this.ownerHash = in.readString();
        this.liked = in.readInt() == 1;
        this.flagged = in.readInt() == 1;
        this.checksum = in.readString();
        this.rank = in.readInt();
        this.displayName = in.readString();
        this.commentCount = in.readInt();

        comments.clear();
        in.readList(comments, PhotoComment.class.getClassLoader());
    }

    private Photo(String contentId
            , Uri uri
            , String checksum
            , boolean liked
            , boolean flagged
            , int commentCount
            , List<PhotoComment> comments
            , String displayName) {

        this.contentId = contentId;
        this.uri = uri;
        this.checksum = checksum;
        this.liked = liked;
        this.flagged = flagged;
        this.commentCount = commentCount;
        this.comments.addAll(comments);
        this.displayName = displayName;
    }

    public static Photo fromDraft(PhotoInput drafted) {
        // A draft has no server id, checksum, display name or comments yet, and starts neither
        // liked nor flagged.
        Photo photo = new Photo(null, drafted.uri, null, false, false, 0, new ArrayList<PhotoComment>(), null);
        String description = drafted.description;
        // May be null when no user hash id is stored, because getUserHashId maps an empty stored
        // value to null.
        photo.ownerHash = UserSession.INSTANCE.getUserHashId();
        photo.description = description;
        photo.timestamp = new DateTime().getMillis();
        return photo;
    }

    public static Photo fromResponse(SearchHit content) {
        String id = content.id;
        ContentItem item = content.item;
        Comment[] comments = item.commentsPreview;

        List<PhotoComment> commentList = new ArrayList<>();
        // A missing comment preview leaves the list empty.
        if(comments != null) {
            for (Comment comment : comments) {
                PhotoComment photoComment = PhotoComment.fromResponse(comment);
                if (photoComment != null) {
                    // Inserting at index 0 reverses the preview order, so comments A, B, C become
                    // C, B, A; entries that PhotoComment.fromResponse rejects are skipped.
                    commentList.add(0, photoComment);
                }
            }
        }

        Photo photo = new Photo(id
                , Uri.parse(item.url)
                , item.previewUrl
                , item.liked
                , item.flagged
                , item.commentCount
                , commentList
                , item.displayName);

        photo.ownerHash = item.authorId;
        photo.description = item.description;
        photo.timestamp = new DateTime(item.pubTime).getMillis();
        photo.rank = item.likes;
        return photo;
    }
}
