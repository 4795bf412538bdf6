package app.route;

import android.view.MotionEvent;
import android.view.View;

import app.subscription.Logger2;

import com.applovin.impl.v1_2;

/**
 * Kind 0 logs and returns false, so the touch still reaches the view's own handling. Other kinds
 * return the result of b_2.c or v1_2.E as the consumed flag.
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
                Logger2.info("h0", "onTouch Time");
                return false;
            case 1:
                return com.applovin.impl.adview.b_2.c(view, motionEvent);
            default:
                return v1_2.E(view, motionEvent);
        }
    }
}
