/*
 * Ad error with the message "Network Error"; every instance compares equal and they share one
 * constant hash, so Instance represents them all.
 */
package ads;

import errors.AdError2;

public final class NetworkError extends AdError2 {

    public static final NetworkError Instance = new NetworkError("Network Error", 1);

    public NetworkError(String message, int flags) {
        super(message, flags);
    }

    @Override
    public boolean equals(Object other) {
        // Only the class is compared.
        return this == other || other instanceof NetworkError;
    }

    @Override
    public int hashCode() {
        return 465919322;
    }

    @Override
    public String toString() {
        return "NetworkError";
    }
}
