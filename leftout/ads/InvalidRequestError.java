/*
 * Ad error with the message "Invalid Request"; every instance compares equal and hashes alike, so
 * Instance acts as the one shared value.
 */
package ads;

import errors.AdError2;

public final class InvalidRequestError extends AdError2 {

    public static final InvalidRequestError Instance = new InvalidRequestError("Invalid Request", 1);

    public InvalidRequestError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Matching by type alone keeps equals in line with the fixed hash.
        return this == other || other instanceof InvalidRequestError;
    }

    @Override
    public int hashCode() {
        return 737129848;
    }

    @Override
    public String toString() {
        return "InvalidRequest";
    }
}
