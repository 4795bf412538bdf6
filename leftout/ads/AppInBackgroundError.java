/*
 * Ad error with the message "App is in Background" whose instances all compare equal and share a
 * constant hash code, so the static Instance serves as its single value.
 */
package ads;

import errors.AdError2;

public final class AppInBackgroundError extends AdError2 {

    public static final AppInBackgroundError Instance = new AppInBackgroundError("App is in Background", 1);

    public AppInBackgroundError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by type alone, so a newly built instance still equals Instance.
        return this == other || other instanceof AppInBackgroundError;
    }

    @Override
    public int hashCode() {
        return -255385058;
    }

    @Override
    public String toString() {
        return "AppIsInBackground";
    }
}
