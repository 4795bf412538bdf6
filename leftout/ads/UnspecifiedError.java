package ads;

import errors.AdError2;

/**
 * Ad error with the message "Unspecified"; all instances are equal and share one constant hash, so
 * INSTANCE serves as the single value.
 */
public final class UnspecifiedError extends AdError2 {
   public static final UnspecifiedError INSTANCE = new UnspecifiedError("Unspecified", 1);

   public UnspecifiedError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof UnspecifiedError;
   }

   public int hashCode() {
      return 468469335;
   }

   public String toString() {
      return "Unspecified";
   }
}
