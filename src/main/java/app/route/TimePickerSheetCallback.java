package app.route;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;


/**
 * Only STATE_DRAGGING triggers a call, setState(STATE_EXPANDED) on the sheet's behavior. Every other
 * state and every slide is only logged.
 */
public final class TimePickerSheetCallback extends BottomSheetBehavior.BottomSheetCallback
{
    @Override
    public void onSlide(View bottomSheet, float slideOffset)
    {
        app.subscription.Logger.log("h0", "timepicker onSlide offset[" + slideOffset + "]");
    }
    @Override
    public void onStateChanged(final View bottomSheet, int newState)
    {
        app.subscription.Logger.log("h0","timepicker onStateChanged newState[" + newState +"]");
        switch(newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
    }
}
