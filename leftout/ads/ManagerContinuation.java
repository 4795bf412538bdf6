/*
 * Suspended-call frame for the static AdManager.initializeAdSdk; it keeps the result and label
 * across a suspension and, on resume, calls initializeAdSdk again with the owner and itself.
 */
package ads;

import coroutinesimpl.ContinuationImpl;

public final class ManagerContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final AdManager owner;

   public ManagerContinuation(AdManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags the resumed call for the state machine
      this.label |= Integer.MIN_VALUE;
      return AdManager.initializeAdSdk(this.owner, this);
   }
}
