/*
 * Ad error for "No Network"; instances compare equal by class alone and share one hash, so
 * INSTANCE stands for all.
 */
package ads;

import errors.AdError2;

public final class NoNetworkError extends AdError2 {
   public static final NoNetworkError INSTANCE = new NoNetworkError("No Network", 1);

   public NoNetworkError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof NoNetworkError;
   }

   public int hashCode() {
      return -378397619;
   }

   public String toString() {
      return "NoNetwork";
   }
}
