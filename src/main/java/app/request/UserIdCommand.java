package app.request;

/**
 * Holds a user id that is assigned only in the constructor, without a null check.
 */
public final class UserIdCommand extends Command {
    private String userId;

    public UserIdCommand(String userId) {
        this.userId = userId;
    }
}
