/*
 * A Query posted by ApiCallback when the publish request succeeds; getPhotoInput returns the input
 * it was built with, so subscribers know which photo went through.
 */
package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Query wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class PublishPhotoQuery extends Query {
    private PhotoInput photoInput;

    public PublishPhotoQuery(PhotoInput photoInput) {
        this.photoInput = photoInput;
    }

    public PhotoInput getPhotoInput() {
        return photoInput;
    }
}
