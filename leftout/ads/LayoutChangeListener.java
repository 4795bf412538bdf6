/*
 * One-shot layout listener for a MapFragment: on the first layout change it unregisters itself,
 * then acts according to kind. Kind 0 raises the fragment's minimum height to at least a computed
 * value. Any other kind launches a LayoutJob for the fragment in its own scope on the main
 * dispatcher.
 */
package ads;

import android.view.View;

import async.Builders;
import async.DispatcherRegistry;

import asyncinternal.MainDispatcherHolder;
import asyncinternal.ScopeImpl;

import scheduling.Scheduler;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
   public final int kind;
   public final MapFragment owner;

   public LayoutChangeListener(MapFragment owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
      MapFragment owner = this.owner;
      switch (kind) {
         case 0:
            // Removing the listener first makes this run once, even if setting the minimum height
            // causes another layout pass.
            view.removeOnLayoutChangeListener(this);
            // Taking the max keeps a larger existing minimum: a computed 120 with a current 200
            // leaves 200, while a computed 300 raises it to 300.
            owner.setMinimumHeight(Integer.max(MapFragment.computeMinimumHeight(owner), owner.getMinimumHeight()));
            return;
         default:
            {
               // Unregistered before launching, so repeated layouts start only one job.
               view.removeOnLayoutChangeListener(this);
               ScopeImpl scope = owner.scope;
               // reading the scheduler initializes the dispatcher holder
               Scheduler scheduler = DispatcherRegistry.scheduler;
               Builders.launch(scope, MainDispatcherHolder.dispatcher, null, new LayoutJob(owner, null), 2);
               return;
            }
      }
   }
}
