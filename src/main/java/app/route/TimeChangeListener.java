/*
 * Forwards every time-picker change as an hour and minute pair into the dialog fragment's view
 * model, so observers of the picked time see each step.
 */
package app.route;

import android.widget.TimePicker;

import util.PairResult;
import app.subscription.Logger;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final TimePickerDialogFragment outer;

    public TimeChangeListener(TimePickerDialogFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        TimePickerDialogFragment fragment = this.outer;
        Logger.log("h0", "on set time [" + hourOfDay + "][" + minute + "]");
        // hourOfDay arrives in 24-hour form, 0 to 23, whatever the picker displays.
        fragment.viewModel.pickedTimeLiveData().setValue(new PairResult(hourOfDay, minute));
    }
}
