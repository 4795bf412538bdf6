/*
 * An observer owned by TimePickerDialogFragment, where kind chooses what it reacts to. Kind 0
 * takes a time mode and checks the leave button for NOW. Other kinds take a date and set the day
 * buttons and the header. The day buttons are judged from the view model's current date, and the
 * header from the date passed in.
 */
package app.route;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.Calendar;
import java.util.Date;

public final class TimeFilterObserver implements Observer {
    public final int kind;
    public final TimePickerDialogFragment owner;

    public TimeFilterObserver(TimePickerDialogFragment timePickerDialogFragment, int i) {
        this.kind = i;
        this.owner = timePickerDialogFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TimePickerDialogFragment timePickerDialogFragment = this.owner;
        switch (this.kind) {
            case 0:
                TimePickerViewModel.TimeMode timeMode = (TimePickerViewModel.TimeMode) obj;
                timePickerDialogFragment.getClass();
                // Other modes leave the button as it is.
                if (timeMode == TimePickerViewModel.TimeMode.NOW) {
                    timePickerDialogFragment.leaveButton.setChecked(true);
                }
                break;
            default:
                Date date = (Date) obj;
                // 4 is View.INVISIBLE and 0 is View.VISIBLE, so a hidden button keeps its space.
                int myVisiblity = 4;
                View nextView = timePickerDialogFragment.nextDayButton;
                TimePickerViewModel model = timePickerDialogFragment.viewModel;
                model.getClass();
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.setTime(model.dateLiveData().getValue());
                Calendar today = Calendar.getInstance();
                // Whole days from today, also across month ends. With today the 10th, next shows
                // for the 15th (difference 5) and hides for the 16th.
                nextView.setVisibility(TimePickerViewModel.daysBetween(today, selectedDay) < 6 ? 0 : 4);
                View view = timePickerDialogFragment.previousDayButton;
                timePickerDialogFragment.viewModel.getClass();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(timePickerDialogFragment.viewModel.dateLiveData().getValue());
                Calendar calendar2 = Calendar.getInstance();
                // Previous only shows for a day after today. With today the 10th, selecting the
                // 10th hides it and selecting the 11th shows it.
                if (TimePickerViewModel.daysBetween(calendar2, calendar) > 0) {
                    myVisiblity = 0;
                }
                view.setVisibility(myVisiblity);
                // Without a context, as when the fragment is detached, the header keeps its old
                // text.
                if (timePickerDialogFragment.getContext() != null) {
                    timePickerDialogFragment.headerText.setText(TimePickerViewModel.formatDayLabel(timePickerDialogFragment.getContext(), date, false));
                    break;
                }
                break;
        }
    }
}
