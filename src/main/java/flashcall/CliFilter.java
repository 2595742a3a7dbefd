/*
 * Compiles the server's caller-id filter once and tests numbers against it, turning a missing or
 * malformed pattern into the checked InvalidFilterException.
 */
package flashcall;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The caller-id filter the auth server sends for a flash call: a regular expression the number of
 * the verifying call matches, for example "(.*)4567".
 */
public final class CliFilter {
    private final Pattern pattern;

    public CliFilter(String filter) throws InvalidFilterException {
        if (filter == null) {
            throw new InvalidFilterException("No filter");
        }
        try {
            this.pattern = Pattern.compile(filter);
        } catch (PatternSyntaxException e) {
            // The syntax error's detail is dropped; the message carries only the raw filter text.
            throw new InvalidFilterException("Invalid filter: " + filter);
        }
    }

    /** True when the whole number matches the filter. */
    public boolean matches(String phoneNumber) {
        // matches() needs the whole string to fit, so "(.*)4567" accepts "+15551234567" but not
        // "45678"; a null number never matches.
        return phoneNumber != null && pattern.matcher(phoneNumber).matches();
    }

    public static final class InvalidFilterException extends Exception {
        public InvalidFilterException(String message) {
            super(message);
        }
    }
}
