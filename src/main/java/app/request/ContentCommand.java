package app.request;

/**
 * Holds a content id that is assigned only in the constructor, without a null check.
 */
public final class ContentCommand extends Command {
    private String contentId;

    public ContentCommand(String contentId) {
        this.contentId = contentId;
    }
}
