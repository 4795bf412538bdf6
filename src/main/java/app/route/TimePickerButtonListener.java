/*
 * One click handler class serves all six buttons of TimePickerDialogFragment, and the fragment
 * picks the action when it wires them: 0 leave, 1 arrive, 2 update, 3 reset, 4 previous day, any
 * other value next day. The mode, reset and day buttons only edit the shared TimePickerViewModel's
 * working values (modeLiveData, dateLiveData, pickedTimeLiveData). Update copies those into the
 * applied values (modeSelectionLiveData, pickedTimePairLiveData, pickedDateLiveData), sets
 * refreshLiveData to TRUE and dismisses the dialog. It uses fragment fields that onViewCreated
 * assigns before it attaches these listeners.
 */
package app.route;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.Date;

public final class TimePickerButtonListener implements View.OnClickListener
{
    public final TimePickerDialogFragment fragment;
    public final int action;
    
    public TimePickerButtonListener(TimePickerDialogFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch(action) {
            case 0:
                // "leave" radiobtn
                fragment.viewModel.modeLiveData().setValue(TimePickerViewModel.TimeMode.LEAVE);
                // Puts the button back in the checked state when the click left it unchecked, so
                // the toggle keeps matching the mode just stored.
                if (!fragment.leaveButton.isChecked())
                    fragment.leaveButton.setChecked(true);
                break;
            case 1:
                // "arrive" radiobtn
                fragment.viewModel.modeLiveData().setValue(TimePickerViewModel.TimeMode.ARRIVE);
                if (!fragment.arriveButton.isChecked())
                    fragment.arriveButton.setChecked(true);
                break;
            case 2: {
                //  "update" pressed
                TimePickerViewModel.formatDayLabel(fragment.getContext(),
                        fragment.viewModel.dateLiveData().getValue(), false);

                fragment.timePicker.getHour();
                fragment.timePicker.getMinute();
                app.subscription.Logger.log("h0", "update pressed");

                // copy the current selection into the values used for the route search
                TimePickerViewModel viewModel = fragment.viewModel;
                app.subscription.Logger.log("i0", "triggerRefresh type[" + viewModel.modeLiveData().getValue() + "]");
                // Copies in the order mode, time, date, so the applied set matches what the dialog
                // showed.
                viewModel.modeSelectionLiveData().setValue(viewModel.modeLiveData().getValue());
                viewModel.pickedTimePairLiveData().setValue(viewModel.pickedTimeLiveData().getValue());
                viewModel.pickedDateLiveData().setValue(viewModel.dateLiveData().getValue());
                // refreshLiveData has no lazy accessor, so the first update creates it here;
                // setting TRUE then notifies its active observers.
                if (viewModel.refreshLiveData == null) {
                    viewModel.refreshLiveData = new MutableLiveData<>(Boolean.FALSE);
                }
                viewModel.refreshLiveData.setValue(Boolean.TRUE);

                // The dialog is dismissed only after every applied value and the refresh flag are
                // set.
                fragment.getDialog().dismiss();
                break;
            }
            case 3:
                // "reset" pressed

                app.subscription.Logger.log("h0", "timepicker reset pressed");

                // Reset only changes the working values; the applied ones keep their old values
                // until update is pressed.
                fragment.viewModel.modeLiveData().setValue(TimePickerViewModel.TimeMode.NOW);

                Calendar calendar = Calendar.getInstance();

                fragment.viewModel.dateLiveData().setValue(calendar.getTime());
                fragment.resetTimeToNow();
                break;
            case 4: {
                // previous date button pressed
                app.subscription.Logger.log("h0", "Previous Date Button pressed");
                TimePickerViewModel viewModel = fragment.viewModel;
                Calendar pickedCalendar = Calendar.getInstance();
                pickedCalendar.setTime(viewModel.dateLiveData().getValue());
                Calendar nowCalendar = Calendar.getInstance();
                // never go back before today
                if (TimePickerViewModel.daysBetween(nowCalendar, pickedCalendar) > 0) {
                    app.subscription.Logger.log("i0", "decreased day by 1");
                    pickedCalendar.add(Calendar.HOUR_OF_DAY, -24);
                    viewModel.dateLiveData().setValue(pickedCalendar.getTime());
                } else {
                    app.subscription.Logger.log("i0", "decrease day rejected");
                }
                break;
            }
            default: {
                // next date button pressed
                app.subscription.Logger.log("h0", "Next Date Button pressed");
                TimePickerViewModel viewModel = fragment.viewModel;
                Calendar pickedCalendar = Calendar.getInstance();
                pickedCalendar.setTime(viewModel.dateLiveData().getValue());
                Calendar nowCalendar = Calendar.getInstance();
                // allow at most six days ahead of today
                if (TimePickerViewModel.daysBetween(nowCalendar, pickedCalendar) < 6) {
                    app.subscription.Logger.log("i0", "increased day by 1");
                    pickedCalendar.add(Calendar.HOUR_OF_DAY, 24);
                    viewModel.dateLiveData().setValue(pickedCalendar.getTime());
                } else {
                    app.subscription.Logger.log("i0", "increase day rejected");
                }
                break;
            }
        }
    }
}
