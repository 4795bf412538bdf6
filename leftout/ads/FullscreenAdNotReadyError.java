/*
 * Ad error for "Fullscreen Ad Not Ready"; equality is by class alone with a constant hash code, so
 * the shared Instance stands for every instance.
 */
package ads;

import errors.AdError2;

public final class FullscreenAdNotReadyError extends AdError2 {

    public static final FullscreenAdNotReadyError Instance = new FullscreenAdNotReadyError("Fullscreen Ad Not Ready", 1);

    public FullscreenAdNotReadyError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // A different message passed to the constructor does not affect equality.
        return this == other || other instanceof FullscreenAdNotReadyError;
    }

    @Override
    public int hashCode() {
        return 1833736910;
    }

    @Override
    public String toString() {
        return "FullscreenAdNotReady";
    }
}
