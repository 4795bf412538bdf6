/*
 * Animation that updates a layout margin on every frame, chosen by mode. Mode 0 slides the top
 * margin of an OverlayViews content view from startMargin down to 0. Any other mode grows the
 * start margin of a HomeActivity search card from 0 up to startMargin. The target is cast
 * according to mode, so the mode and the target type must match.
 */
package app.subscription;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.melvovio.isubway.app.HomeActivity;

public final class MarginAnimation extends Animation {
    public final int mode;
    public final Object target;
    public final int startMargin;

    public MarginAnimation(Object obj, int i, int mode) {
        this.mode = mode;
        this.target = obj;
        this.startMargin = i;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        switch (mode) {
            case 0: {
                OverlayViews overlayViews = (OverlayViews) this.target;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayViews.contentView.getLayoutParams();
                // The margin is linear in interpolatedTime. With startMargin 200 and a time of
                // 0.25 it is 200 + (int)(-200 * 0.25) = 150, and it reaches 0 at time 1.
                layoutParams.topMargin = this.startMargin + ((int) ((0 - this.startMargin) * interpolatedTime));
                // Setting the params again is what makes the view lay out with the new margin.
                overlayViews.contentView.setLayoutParams(layoutParams);
                break;
            }

            default: {
                HomeActivity activity = (HomeActivity) this.target;
                ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.searchCard.getLayoutParams();
                // Here the value runs the other way, from 0 at the start to startMargin at the
                // end: halfway through an 80 px margin gives 40.
                layoutParams.setMarginStart((int) (this.startMargin * interpolatedTime));
                activity.searchCard.setLayoutParams(layoutParams);
                break;
            }
        }
    }
}
