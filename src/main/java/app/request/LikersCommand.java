/*
 * A Command, posted by ApiCallback on failure; with no getter, subscribers act on its type alone.
 */
package app.request;

/**
 * Holds a content id that is assigned only in the constructor, without a null check.
 */
public final class LikersCommand extends Command {
    private String contentId;

    public LikersCommand(String contentId) {
        this.contentId = contentId;
    }
}
