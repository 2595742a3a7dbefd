package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * A plain holder, not a Command or Query, for one PhotoInput.
 */
public final class PublishStarted {
    private PhotoInput clientConfig;

    public PublishStarted(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getPhotoInput() {
        return clientConfig;
    }
}
