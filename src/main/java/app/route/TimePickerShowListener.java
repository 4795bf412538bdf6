package app.route;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;


import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Runs on every show of the dialog. The dialog must be a SheetDialog, or the cast throws
 * ClassCastException.
 */
public final class TimePickerShowListener implements DialogInterface.OnShowListener
{
    public final TimePickerSheetCallback callback = new TimePickerSheetCallback();

    @Override
    public void onShow(final DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = (FrameLayout) d.findViewById(2131362142);

        // Nothing is configured when the frame with that id is absent. Otherwise the one
        // TimePickerSheetCallback of this listener is added, once however often the dialog shows.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setHideable(false);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setFitToContents(true);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.removeBottomSheetCallback(callback);
            behavior.addBottomSheetCallback(callback);
        }
    }
}
