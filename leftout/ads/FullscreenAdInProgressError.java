/*
 * Ad error with the message "Fullscreen Ad Already In Progress"; all instances are equal and share
 * one constant hash, so the static Instance can be compared against or used as a map key.
 */
package ads;

import errors.AdError2;

public final class FullscreenAdInProgressError extends AdError2 {

    public static final FullscreenAdInProgressError Instance = new FullscreenAdInProgressError("Fullscreen Ad Already In Progress", 1);

    public FullscreenAdInProgressError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Any instance of this class matches, whatever message it was built with.
        return this == other || other instanceof FullscreenAdInProgressError;
    }

    @Override
    public int hashCode() {
        return 526389868;
    }

    @Override
    public String toString() {
        return "FullscreenAdAlreadyInProgress";
    }
}
