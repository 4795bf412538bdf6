/*
 * Suspended-call frame for DrawerFragmentHost.emit; it holds the value delivered on resume and the
 * state label, and re-enters emit with itself so the state machine resumes where it stopped.
 */
package ads;

import coroutinesimpl.ContinuationImpl;
import coroutines.Continuation2;

public final class BannerEmitContinuation extends ContinuationImpl {
   /**
    * Value delivered on resume, for emit to read from this frame.
    */
   public Object result;
   public int label;
   public final DrawerFragmentHost owner;

   public BannerEmitContinuation(DrawerFragmentHost owner, Continuation2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags the resumed call for the state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit((Object)null, this);
   }
}
