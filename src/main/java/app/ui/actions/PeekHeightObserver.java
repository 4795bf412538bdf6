package app.ui.actions;

import androidx.lifecycle.Observer;

import app.route.RouteFragment;

/**
 * Kind 4: the step-through's sheet follows the home screen's base peek height.
 */
public final class PeekHeightObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public PeekHeightObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        ((RouteFragment) target).updatePeekHeight();
    }
}
