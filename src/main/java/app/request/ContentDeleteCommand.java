package app.request;

/**
 * Holds a content id that is assigned only in the constructor, without a null check.
 */
public final class ContentDeleteCommand extends Command {
    private String contentId;

    public ContentDeleteCommand(String contentId) {
        this.contentId = contentId;
    }
}
