/*
 * Ad error for "Network Timeout"; equality depends only on the class and the hash code is
 * constant, so the shared INSTANCE stands for all.
 */
package ads;

import errors.AdError2;

public final class NetworkTimeoutError extends AdError2 {
   public static final NetworkTimeoutError INSTANCE = new NetworkTimeoutError("Network Timeout", 1);

   public NetworkTimeoutError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof NetworkTimeoutError;
   }

   public int hashCode() {
      return 1236945971;
   }

   public String toString() {
      return "NetworkTimeout";
   }
}
