/*
 * Memoizing Provider: get calls the wrapped delegate at most once, caches the result in a volatile
 * field with double-checked locking, and then drops the delegate. wrap returns a provider that is
 * already scoped unchanged instead of adding another layer.
 */
package provider;

import inject.Provider;

public final class ScopedProvider implements Provider {
   /**
    * Sentinel meaning "not computed yet"; it is distinct from null, so a delegate that returns
    * null still has its result cached.
    */
   public static final Object UNINITIALIZED = new Object();
   public volatile Provider delegate;
   public volatile Object value;

   public static Provider wrap(Provider provider) {
      // An already scoped provider is returned as-is, so wrapping twice adds no extra layer or
      // lock.
      if (provider instanceof ScopedProvider) {
         return provider;
      }
      ScopedProvider scopedProvider = new ScopedProvider();
      scopedProvider.value = UNINITIALIZED;
      scopedProvider.delegate = provider;
      return scopedProvider;
   }

   @Override
   public final Object get() {
      Object result = this.value;
      Object uninitialized = UNINITIALIZED;
      // double-checked locking: the delegate is asked once and then dropped
      if (result == uninitialized) {
         synchronized (this) {
            result = this.value;
            if (result == uninitialized) {
               result = delegate.get();
               // Because the lock is reentrant, a delegate that calls back into this provider on
               // the same thread can set value first; a differing result then signals a dependency
               // cycle.
               Object current = this.value;
               if (current != uninitialized && current != result) {
                  throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                        + current + " & " + result + ". This is likely due to a circular dependency.");
               }
               this.value = result;
               // value no longer holds the sentinel, so the fast path never reads delegate again
               // and it can be collected.
               delegate = null;
            }
         }
      }
      return result;
   }
}
