/*
 * Ad error for "No Capping Time Passed"; equality is by type only with a fixed hash, so INSTANCE
 * represents every instance.
 */
package ads;

import errors.AdError2;

public final class NoCappingTimeError extends AdError2 {
   public static final NoCappingTimeError INSTANCE = new NoCappingTimeError("No Capping Time Passed", 1);

   public NoCappingTimeError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof NoCappingTimeError;
   }

   public int hashCode() {
      return 331081824;
   }

   public String toString() {
      return "NoCappingTimePassed";
   }
}
