package ads;

import errors.AdError2;

/**
 * Ad error for "User is Premium"; equality is by class alone with a fixed hash code, so the shared
 * INSTANCE represents every instance.
 */
public final class UserIsPremiumError extends AdError2 {
   public static final UserIsPremiumError INSTANCE = new UserIsPremiumError("User is Premium", 1);

   public UserIsPremiumError(String message, int flags) {
      super(message, flags);
   }

   public boolean equals(Object other) {
      return this == other || other instanceof UserIsPremiumError;
   }

   public int hashCode() {
      return -321007262;
   }

   public String toString() {
      return "UserIsPremium";
   }
}
