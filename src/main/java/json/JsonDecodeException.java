/*
 * Wraps a parse failure for the caller, keeping the parser's message and cause.
 */
package json;

/**
 * Thrown by {@link JsonDecoder} when a text is not JSON of the asked type.
 */
public class JsonDecodeException extends Exception {
    public JsonDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
