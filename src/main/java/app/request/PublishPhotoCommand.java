package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Command wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class PublishPhotoCommand extends Command {
    private PhotoInput clientConfig;

    public PublishPhotoCommand(PhotoInput clientConfig) {
        this.clientConfig = clientConfig;
    }

    public PhotoInput getPhotoInput() {
        return clientConfig;
    }
}
