package app.route;

import android.view.MotionEvent;
import android.view.View;

import app.subscription.Logger;

/**
 * Kind 0 logs and returns false, so the touch still reaches the view's own handling. The ad SDK's
 * kinds stand in leftout/app/route/TouchListener.java.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;

    public TouchListener(int i) {
        this.kind = i;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                Logger.info("h0", "onTouch Time");
                return false;
            default:
                return false;
        }
    }
}
