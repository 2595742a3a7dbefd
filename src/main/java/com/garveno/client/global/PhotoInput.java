/*
 * Holds the URI, description and origin of a photo the user is preparing; Photo.fromDraft reads
 * its uri and description.
 */
package com.garveno.client.global;

import android.net.Uri;

public final class PhotoInput {
    public Uri uri;
    public String description;
    public String origin;

    public PhotoInput(Uri uri, String description, String origin) {
        this.uri = uri;
        this.description = description;
        this.origin = origin;
    }
}
