/*
 * Ad error carrying "Forbidden by Configuration"; equality depends only on the class and the hash
 * code is fixed, so all instances, including the shared Instance, are interchangeable.
 */
package ads;

import errors.AdError2;

public final class ForbiddenByConfigurationError extends AdError2 {

    public static final ForbiddenByConfigurationError Instance = new ForbiddenByConfigurationError("Forbidden by Configuration", 1);

    public ForbiddenByConfigurationError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Type-only equality keeps equals consistent with the constant hash code.
        return this == other || other instanceof ForbiddenByConfigurationError;
    }

    @Override
    public int hashCode() {
        return -405241466;
    }

    @Override
    public String toString() {
        return "ForbiddenByConfiguration";
    }
}
