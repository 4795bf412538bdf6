/*
 * Ad error for an unrecognized numeric code: the code, as text, becomes the message, and equality
 * and hash depend only on the code.
 */
package ads;

import errors.AdError2;

public final class UnknownError extends AdError2 {
   public final int code;

   public UnknownError(int code) {
      super(String.valueOf(code), 1);
      this.code = code;
   }

   public boolean equals(Object other) {
      // Two instances with the same code, e.g. both 3, are equal; codes 3 and 4 are not.
      return this == other || other instanceof UnknownError && this.code == ((UnknownError)other).code;
   }

   public int hashCode() {
      return Integer.hashCode(this.code);
   }

   public String toString() {
      return androidx.concurrent.futures.a_2.q(new StringBuilder("Unknown(errorCode="), ")", this.code);
   }
}
