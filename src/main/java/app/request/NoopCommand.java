package app.request;

/**
 * Command with no fields, so every instance carries the same information.
 */
public final class NoopCommand extends Command {
}
