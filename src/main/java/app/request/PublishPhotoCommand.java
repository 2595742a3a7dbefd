/*
 * A Command posted when a publish request fails; getPhotoInput returns the input it was built
 * with, so subscribers know which photo failed.
 */
package app.request;

import com.garveno.client.global.PhotoInput;

/**
 * Command wrapping a PhotoInput that is assigned only in the constructor.
 */
public final class PublishPhotoCommand extends Command {
    private PhotoInput photoInput;

    public PublishPhotoCommand(PhotoInput photoInput) {
        this.photoInput = photoInput;
    }

    public PhotoInput getPhotoInput() {
        return photoInput;
    }
}
