/*
 * Command holding a content id, with no accessor to read it.
 */
package app.request;

public final class ContentLikeCommand extends Command {
    private String contentId;

    public ContentLikeCommand(String contentId) {
        this.contentId = contentId;
    }
}
