/*
 * Ad error for the message "Forbidden by AdFraud"; every instance equals every other and hashes to
 * one constant, so Instance works as the single shared value.
 */
package ads;

import errors.AdError2;

public final class ForbiddenByAdFraudError extends AdError2 {

    public static final ForbiddenByAdFraudError Instance = new ForbiddenByAdFraudError("Forbidden by AdFraud", 1);

    public ForbiddenByAdFraudError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Comparison checks only the type, so any two instances are equal.
        return this == other || other instanceof ForbiddenByAdFraudError;
    }

    @Override
    public int hashCode() {
        return -1606515567;
    }

    @Override
    public String toString() {
        return "ForbiddenByAdFraud";
    }
}
