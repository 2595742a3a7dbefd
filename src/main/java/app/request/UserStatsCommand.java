/*
 * A Command posted on failure; the publisher string has no getter, so subscribers act on the type
 * alone.
 */
package app.request;

/**
 * Holds a publisher string that is assigned only in the constructor, without a null check.
 */
public final class UserStatsCommand extends Command {
    private String publisher;

    public UserStatsCommand(String publisher) {
        this.publisher = publisher;
    }
}
