/*
 * Ad error with the message "Internal Timeout"; instances are all equal to each other and share
 * one hash code, making the static Instance the value to use.
 */
package ads;

import errors.AdError2;

public final class InternalTimeoutError extends AdError2 {

    public static final InternalTimeoutError Instance = new InternalTimeoutError("Internal Timeout", 1);

    public InternalTimeoutError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores the message and compares class only.
        return this == other || other instanceof InternalTimeoutError;
    }

    @Override
    public int hashCode() {
        return 356690692;
    }

    @Override
    public String toString() {
        return "InternalTimeout";
    }
}
