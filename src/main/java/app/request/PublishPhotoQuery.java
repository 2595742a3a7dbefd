package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Query wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class PublishPhotoQuery extends Query {
    private PhotoInput clientConfig;

    public PublishPhotoQuery(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getPhotoInput() {
        return clientConfig;
    }
}
