/*
 * A Command that ApiCallback posts when its request fails; subscribers read getContentId to learn
 * which content the failure concerns.
 */
package app.request;

/**
 * Carries a final content id, so it cannot change after construction.
 */
public final class ContentEditCommand extends Command {
    private final String contentId;

    public ContentEditCommand(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
