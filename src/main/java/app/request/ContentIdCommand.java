/*
 * Command carrying one content id, set at construction and read through getContentId.
 */
package app.request;

public final class ContentIdCommand extends Command {
    private String contentId;

    public ContentIdCommand(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
