package app.request;

/**
 * Holds a user id that is assigned only in the constructor, without a null check.
 */
public final class UserCommand extends Command {
    private String userId;

    public UserCommand(String userId) {
        this.userId = userId;
    }
}
