/*
 * Holds a content query result as a tree of plain objects. ContentInfo wraps Hits and a Status,
 * and Hits carries the found and start counts plus an array of Hit. Each Hit pairs an id with a
 * ContentItem that holds the item's metadata, image URLs, counters and preview comments. Most
 * fields are public and mutable and the classes have only default constructors, so whatever builds
 * a result assigns the fields directly. Each level's toString nests the output of the levels below
 * it.
 */
package com.caltaren.wire.api;

import java.util.Arrays;

/**
 * Content query result: the matching hits and the request status.
 */
public class ContentInfo
{
    /**
     * Only hits is public. Status has no getter and shows up only through toString.
     */
    public Hits hits;
    private Status status;
    /******************************************/
    /**************  no getters ***************/
    /******************************************/
    @Override
    public String toString()
    {
        return "ContentInfo [hits=" + hits + ", status=" + status + "]";
    }

    /******************************************/
    /**************  sub items *****************/
    /******************************************/

    public static class Hits
    {
        public int found;
        public Hit[] hit;
        public int start;
        @Override
        public String toString()
        {
            // Arrays.toString prints each Hit through its own toString, and prints null when the
            // array is unset.
            return "{found:" + found + ", start:" + start + ", hit:" + Arrays.toString(hit) + "}";
        }
    }

    public static class Hit
    {
        public ContentItem fields; // Object: Item details
        public String id;
        @Override
        public String toString()
        {
            return "{id:" + id + ", fields:" + fields + "}";
        }
    }

    public static class ContentItem
    {
        public boolean flagged;

        public String url;
        public String mediatype;
        public String[] tags;
        public String pubtime;
        public int likes;
        public String title;
        public String defaulturl;
        public String authorid;
        public String enhancedurl;
        public String contentId;
        public String displayName;
        public String[] internaltags;
        public boolean liked;
        public int commentCount;
        public int views;
        public String shottime;
        public String preview512url;
        public String preview1kurl;
        public String full2kurl;
        public String full4kurl;
        public String full5kurl;
        public String description;
        public ContentComment[] commentsPreview;

        public String previewurl;
        @Override
        public String toString()
        {
            // Prints every field in an order unlike the declaration order. The three arrays go
            // through Arrays.toString, so their contents appear, including each comment's
            // toString, rather than an array identity.
            return "ContentItem [authorid=" + authorid + ", title=" + title + ", description=" + description + ", mediatype=" + mediatype + ", previewurl="
                    + previewurl + ", preview512url=" + preview512url + ", preview1kurl=" + preview1kurl + ", full2kurl=" + full2kurl + ", full4kurl=" + full4kurl
                    + ", full5kurl=" + full5kurl + ", enhancedurl=" + enhancedurl + ", defaulturl=" + defaulturl + ", url=" + url + ", tags=" + Arrays.toString(tags)
                    + ", internaltags=" + Arrays.toString(internaltags) + ", likes=" + likes + ", views=" + views + ", pubtime=" + pubtime + ", shottime="
                    + shottime + ", contentId=" + contentId + ", commentCount=" + commentCount + ", commentsPreview=" + Arrays.toString(commentsPreview)
                    + ", liked=" + liked + ", flagged=" + flagged + ", displayName=" + displayName + "]";
        }
    }

    /**
     * Private to ContentInfo, so outside code can neither read nor name it.
     */
    private static class Status
    {
        private long time_ms;
        private String rid;
        @Override
        public String toString()
        {
            return "Status [rid=" + rid + ", time_ms=" + time_ms + "]";
        }
    }

}
