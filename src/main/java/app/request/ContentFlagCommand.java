/*
 * Command holding a content id that no getter exposes.
 */
package app.request;

public final class ContentFlagCommand extends Command {
    private String contentId;

    public ContentFlagCommand(String contentId) {
        this.contentId = contentId;
    }
}
