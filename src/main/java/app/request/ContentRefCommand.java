/*
 * Command storing a content id privately, with no getter declared.
 */
package app.request;

public final class ContentRefCommand extends Command {
    private String contentId;

    public ContentRefCommand(String contentId) {
        this.contentId = contentId;
    }
}
