package app.request;

/**
 * Carries an ErrorKind and a retryable flag, both final and fixed at construction.
 */
public final class StatusResult extends Command {
    public enum ErrorKind {
        EMPTY, SERVER_ERROR
    }

    private final ErrorKind status;
    private final boolean retryable;

    public StatusResult(ErrorKind status, boolean retryable) {
        this.status = status;
        this.retryable = retryable;
    }

    public ErrorKind getStatus() {
        return status;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
