/*
 * Subclass of Query that adds no fields or methods of its own.
 */
package app.request;

public final class AvatarUploadQuery extends Query {
}
