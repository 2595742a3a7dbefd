/*
 * A Command posted on failure; with no getter, subscribers act on its type alone.
 */
package app.request;

/**
 * Holds a user id that is assigned only in the constructor, without a null check.
 */
public final class FollowCommand extends Command {
    private String userId;

    public FollowCommand(String userId) {
        this.userId = userId;
    }
}
