/*
 * Represents one comment on a photo, with its sender, text, time and a delivery status, and makes
 * it Parcelable so Photo can carry its comment list. Natural ordering puts newer timestamps first.
 * fromResponse turns a server Comment into a SUCCESS comment only when its id, sender and text are
 * all present.
 */
package com.garveno.client.global;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Comment;

public class PhotoComment implements Parcelable, Comparable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public PhotoComment createFromParcel(Parcel in) {
            return new PhotoComment(in);
        }

        public PhotoComment[] newArray(int size) {
            return new PhotoComment[size];
        }

    };

    private String uuid;
    private String ownerHash;
    private String text;
    private String displayName;
    private Long timestamp;

    public enum CommentStatus {
        PENDING,
        SUCCESS,
        FAILURE,
    }
    private CommentStatus status;

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything other than a PhotoComment throws
        // ClassCastException.
        return compareTimestamp((PhotoComment) o);
    }

    public PhotoComment(String uuid, String ownerHash, String text, Long timestamp, CommentStatus status, String displayName) {
        this.uuid = uuid;
        this.ownerHash = ownerHash;
        this.text = text;
        this.timestamp = timestamp;
        this.status = status;
        this.displayName = displayName;
    }

    public String getUuid() { return uuid; }

    public String getOwnerHash() { return ownerHash; }

    public String getText() { return text; }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    /**
     * comparator to order comments by most recent timestamp first
     */
    public int compareTimestamp(PhotoComment comment) {
        // Compares the other timestamp against this one, which reverses the natural order: this at
        // 100 and other at 200 give a positive result, so the newer comment at 200 sorts first.
        // Both timestamps must be non-null.
        return comment.getTimestamp().compareTo(this.timestamp);
    }

    public static PhotoComment fromResponse(Comment response) {
        if(response.commentId != null
                && response.sender != null
                && response.commentText != null) {

            return new PhotoComment(response.commentId,
                    response.sender,
                    response.commentText,
                    response.commentMillis,
                    CommentStatus.SUCCESS,
                    response.displayName);
        }
        // Photo.fromResponse skips comments that come back null.
        return null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(ownerHash);
        dest.writeString(text);
        // Unboxes timestamp, so a comment with a null timestamp cannot be parcelled.
        dest.writeLong(timestamp);
        dest.writeString(displayName);
        // The status travels as its ordinal, so reordering CommentStatus changes what already
        // parcelled values mean; the reader uses the ordinal to index values().
        dest.writeInt(status.ordinal());
    }

    private PhotoComment(Parcel in) {
        uuid = in.readString();
        ownerHash = in.readString();
        text = in.readString();
        timestamp = in.readLong();
        displayName = in.readString();
        status = CommentStatus.values()[in.readInt()];
    }
}
