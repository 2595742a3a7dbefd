package app.request;

/**
 * Carries an ErrorKind and a background flag, both final and fixed at construction.
 */
public final class StatusResult extends Command {
    public enum ErrorKind {
        EMPTY, SERVER_ERROR
    }

    private final ErrorKind status;
    private final boolean background;

    public StatusResult(ErrorKind status, boolean background) {
        this.status = status;
        this.background = background;
    }

    public ErrorKind getStatus() {
        return status;
    }

    public boolean isBackground() {
        return background;
    }
}
