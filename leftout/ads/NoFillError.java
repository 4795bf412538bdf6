/*
 * Ad error with the message "No Fill"; any two instances are equal and hash alike, making INSTANCE
 * the value to use.
 */
package ads;

import errors.AdError2;

public final class NoFillError extends AdError2 {
   public static final NoFillError INSTANCE = new NoFillError("No Fill", 1);

   public NoFillError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof NoFillError;
   }

   public int hashCode() {
      return -1099399228;
   }

   public String toString() {
      return "NoFill";
   }
}
