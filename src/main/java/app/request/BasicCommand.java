/*
 * Command subclass with an empty body, so it carries no data beyond its type.
 */
package app.request;

public final class BasicCommand extends Command {
}
