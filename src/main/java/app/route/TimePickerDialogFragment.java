/*
 * A bottom-sheet dialog for choosing a leave or arrive mode, a day and a time for a route search.
 * onViewCreated looks up the controls and gets the TimePickerViewModel scoped to the host
 * activity, so the values outlive each showing of the dialog. It then sets the toggle and picker
 * from the view model and wires one TimePickerButtonListener per button with that listener's
 * action code. resetTimeToNow is the shared path that puts the current hour and minute into both
 * the picker and pickedTimeLiveData, so the two agree.
 */
package app.route;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Calendar;
import java.util.Date;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import util.PairResult;
import app.util.ScreenUtils;

public class TimePickerDialogFragment extends BottomSheetDialogFragment
{
    public static final int DEFAULT_VALUE = 0;
    public final TimeChangeListener timeChangeListener = new TimeChangeListener(this);
    public MaterialButtonToggleGroup toggleGroup;
    public MaterialButton leaveButton;
    public MaterialButton arriveButton;
    public MaterialButton updateButton;
    public MaterialButton resetButton;
    public TextView headerText;
    public ImageButton previousDayButton;
    public ImageButton nextDayButton;
    public TimePicker timePicker;
    public TimePickerViewModel viewModel;

    /**
     * Uses HOUR_OF_DAY, 0 to 23, so 3 pm gives 15 whatever the picker's 12 or 24 hour display; it
     * needs timePicker and viewModel, which onViewCreated assigns.
     */
    public final void resetTimeToNow()
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        viewModel.pickedTimeLiveData().setValue(new PairResult(hour, minute));
    }

    // The onCreateView method is called when the Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    // This is called between onCreate(Bundle) and onViewCreated(View, Bundle).
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        return inflater.inflate(2131558499, parent, false);
    }

    // This event is triggered soon after onCreateView().
    // onViewCreated() is only called if the view returned from onCreateView() is non-null.
    // Any view setup should occur here.
    // E.g., view lookups and attaching view listeners.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        toggleGroup = view.findViewById(2131363053);
        leaveButton = view.findViewById(2131363054);
        arriveButton = view.findViewById(2131363052);
        updateButton = view.findViewById(2131363055);
        resetButton = view.findViewById(2131363051);

        headerText = view.findViewById(2131363046);
        previousDayButton = view.findViewById(2131363049);
        nextDayButton = view.findViewById(2131363048);

        timePicker = view.findViewById(2131363044);
        timePicker.setOnTimeChangedListener(timeChangeListener);
        // Only the display follows the device's 12 or 24 hour setting; setHour and getHour still
        // use 0 to 23.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        // use activity host scope to make it shared with the parent activity
        viewModel = new ViewModelProvider(getActivity()).get(TimePickerViewModel.class);

        // With single selection, checking leave or arrive unchecks the other.
        toggleGroup.setSingleSelection(true);

        // Only ARRIVE checks the arrive button; LEAVE and NOW both fall to the leave button.
        if(viewModel.modeLiveData().getValue() == TimePickerViewModel.TimeMode.ARRIVE) {
            // assign initial button state
            toggleGroup.check(2131363052);
        } else {
            // default
            toggleGroup.check(2131363054);
        }

        timePicker.setOnTouchListener(new TouchListener(0));

        ChangedListener changedListener = new ChangedListener();
        // The lambda ignores the group, the id and the checked flag and forwards every change to
        // changedListener.
        toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> changedListener.onChanged());
        // The action codes 0 to 5 match the cases of TimePickerButtonListener.onClick.
        leaveButton.setOnClickListener(new TimePickerButtonListener(this, 0));
        arriveButton.setOnClickListener(new TimePickerButtonListener(this, 1));
        updateButton.setOnClickListener(new TimePickerButtonListener(this, 2));
        resetButton.setOnClickListener(new TimePickerButtonListener(this, 3));
        previousDayButton.setOnClickListener(new TimePickerButtonListener(this, 4));
        getResources();
        // In right-to-left layouts the previous-day and next-day buttons are mirrored
        // horizontally.
        if (app.util.ScreenUtils.isRtl()) {
            previousDayButton.setScaleX(-1);
        }
        nextDayButton.setOnClickListener(new TimePickerButtonListener(this, 5));
        getResources();
        if (app.util.ScreenUtils.isRtl()) {
            nextDayButton.setScaleX(-1);
        }

        // getDialog() returns null when the fragment is not shown as a dialog, so the show
        // listener is attached only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setOnShowListener(new TimePickerShowListener());
        }

        viewModel.modeLiveData().observe(this, new TimeFilterObserver(this,0));
        viewModel.dateLiveData().observe(this, new TimeFilterObserver(this,1));

        PairResult pickedPair = viewModel.pickedTimeLiveData().getValue();

        // pickedTimeLiveData starts as null in the view model, so the first opening uses the
        // current time and later openings restore the last picked time.
        if (pickedPair == null) {
            // no time picked yet, initialize it
            resetTimeToNow();
        } else {
            // PairResult fields are cast to Integer and unboxed, which matches the int values
            // resetTimeToNow stores.
            int pickedHour = (Integer) pickedPair.hour;
            int pickedMinute = (Integer) pickedPair.minute;
            // copy picked time into the picker control
            timePicker.setHour(pickedHour);
            timePicker.setMinute(pickedMinute);
        }

        Date pickedDate = viewModel.dateLiveData().getValue();

        // The header shows one of two string resources for today and the next day, or else the
        // weekday with the date.
        String dateText = TimePickerViewModel.formatDayLabel(getContext(), pickedDate, false);

        headerText.setText(dateText);

        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        app.subscription.Logger.log("h0", "setDefaultTime [" + hour +":" +  minute + "]" );
    }
}
