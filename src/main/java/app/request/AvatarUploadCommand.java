/*
 * Subclass of Command that declares no fields or methods of its own.
 */
package app.request;

public final class AvatarUploadCommand extends Command {
}
