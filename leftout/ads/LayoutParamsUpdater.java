/*
 * Runnable that sizes the MapFragment's content view to the given outer width and height minus the
 * fragment's padding on each side. It updates the view's existing layout params in place, or
 * creates FrameLayout params when the view has none.
 */
package ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutParamsUpdater implements Runnable {
   public final MapFragment owner;
   public final int width;
   public final int height;

   public LayoutParamsUpdater(MapFragment owner, int width, int height) {
      this.owner = owner;
      this.width = width;
      this.height = height;
   }

   @Override
   public final void run() {
      MapFragment owner = this.owner;
      View content = owner.contentView;
      ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
      int width = this.width;
      int height = this.height;
      if (layoutParams != null) {
         // Example: a width of 500 with start padding 16 and end padding 24 gives 460.
         layoutParams.width = width - owner.getPaddingStart() - owner.getPaddingEnd();
         layoutParams.height = height - owner.getPaddingTop() - owner.getPaddingBottom();
      } else {
         layoutParams = new FrameLayout.LayoutParams(width - owner.getPaddingStart() - owner.getPaddingEnd(), height - owner.getPaddingTop() - owner.getPaddingBottom());
      }

      // Set in both branches, so params mutated in place are reapplied and a layout request
      // follows.
      content.setLayoutParams(layoutParams);
   }
}
