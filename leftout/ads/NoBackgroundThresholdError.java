/*
 * Ad error with the message "No Background Threshold Time Passed"; all instances are equal and
 * share one hash, so INSTANCE serves as the single value.
 */
package ads;

import errors.AdError2;

public final class NoBackgroundThresholdError extends AdError2 {
   public static final NoBackgroundThresholdError INSTANCE = new NoBackgroundThresholdError("No Background Threshold Time Passed", 1);

   public NoBackgroundThresholdError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof NoBackgroundThresholdError;
   }

   public int hashCode() {
      return -915472071;
   }

   public String toString() {
      return "NoBackgroundThresholdTimePassed";
   }
}
