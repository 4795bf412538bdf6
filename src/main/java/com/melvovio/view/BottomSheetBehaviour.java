/*
 * Extends Material's BottomSheetBehavior so user interaction can be switched off. With
 * draggingEnabled false, touch, intercept and nested pre-fling events are refused. Nested
 * scrolling starts only when nestedScrollAllowed is true and the sheet is not settling. Both
 * constructors register a SheetStateCallback bound to this behaviour, and extra SheetCallbacks are
 * kept in callbacks, which addCallback replaces rather than mutates.
 */
package com.melvovio.view;

import sheet.SheetStateCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.isubway.app.SheetCallback;

import java.util.ArrayList;

import app.subscription.Logger;

public class BottomSheetBehaviour<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Readers holding the old list keep a stable snapshot, because addCallback swaps in a new
     * list.
     */
    public ArrayList<SheetCallback> callbacks = new ArrayList<>();
    public boolean draggingEnabled = true;
    public int defaultState = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * Nested scrolling stays refused until this is set to true.
     */
    public boolean nestedScrollAllowed = false;

    public BottomSheetBehaviour() {
        addBottomSheetCallback(new SheetStateCallback(this, 1));
    }

    public BottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBottomSheetCallback(new SheetStateCallback(this, 1));
    }

    @Override
    public final boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View directTargetChild, @NonNull final View target, final int axes, final int type) {
        // callbacks.get(0) is read here, so at least one callback must be added before any nested
        // scroll starts.
        Logger.log("BottomSheetBehaviour", callbacks.get(0).tag+" onStartNestedScroll allowed["+nestedScrollAllowed+"]");
        // While the sheet is animating to a state, nested scroll requests are turned down even if
        // they are allowed.
        if (nestedScrollAllowed && getState()!= STATE_SETTLING) {
            return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
        } else {
            if (getState()== STATE_SETTLING) {
                Logger.log("BottomSheetBehaviour", "view is settling, so ignore the onStartNestedScroll request");
            }
            return false;
        }
    }


    @Override
    public final boolean onTouchEvent(@NonNull final CoordinatorLayout parent, @NonNull final V child, @NonNull final MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the sheet does not move.
        if (!draggingEnabled) {
            return false;
        }
        return super.onTouchEvent(parent, child, event);
    }

    @Override
    public final boolean onInterceptTouchEvent(@NonNull final CoordinatorLayout parent, @NonNull final V child, @NonNull final MotionEvent event) {
        if (!draggingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    public boolean skipCollapsedState = false;

    @Override
    public final boolean onNestedPreFling(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull final View target, final float velocityX, final float velocityY) {
        if (!draggingEnabled) {
            return false;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }


    /**
     * Copy-on-write: the new callback is appended to a copy, then the field is pointed at it.
     * Duplicates are not checked.
     */
    public final void addCallback(@NonNull final SheetCallback callback) {
        final ArrayList<SheetCallback> newCallbacks = new ArrayList<>(callbacks);
        newCallbacks.add(callback);
        this.callbacks = newCallbacks;
    }
}
