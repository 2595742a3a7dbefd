package app.request;

/**
 * Carries a final content id, so it cannot change after construction.
 */
public final class ContentLookupCommand extends Command {
    private final String contentId;

    public ContentLookupCommand(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
