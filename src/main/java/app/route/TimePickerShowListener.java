package app.route;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import sheet.SheetDialog;

/**
 * Runs on every show of the dialog. The dialog must be a SheetDialog, or the cast throws
 * ClassCastException.
 */
public final class TimePickerShowListener implements DialogInterface.OnShowListener
{
    @Override
    public void onShow(final DialogInterface dialog) {
        SheetDialog d = (SheetDialog) dialog;
        FrameLayout bottomSheet = (FrameLayout) d.findViewById(2131362142);

        // Nothing is configured when the frame with that id is absent. Otherwise a new
        // TimePickerSheetCallback is added to behavior.X unless contains already reports one.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).t(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).r(false);
            BottomSheetBehavior.from(bottomSheet).K = true;
            BottomSheetBehavior.from(bottomSheet).p(true);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            TimePickerSheetCallback callback = new TimePickerSheetCallback();
            ArrayList callbacks = behavior.X;
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }
}
