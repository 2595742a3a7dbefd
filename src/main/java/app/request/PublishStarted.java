/*
 * ApiCallback never posts it; PhotoSocialService.publishPhoto does, and ComposerActivity closes on
 * it through onPublishRequested.
 */
package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * A plain holder, not a Command or Query, for one PhotoInput.
 */
public final class PublishStarted {
    private PhotoInput photoInput;

    public PublishStarted(PhotoInput photoInput) {
        this.photoInput = photoInput;
    }

    public PhotoInput getPhotoInput() {
        return photoInput;
    }
}
