package app.route;

import android.view.View;

/**
 * The leave chip of the route sheet: opens the time picker on "leave at".
 */
public final class ObserverCallback implements View.OnClickListener {
    public final RouteResultsFragment fragment;

    public ObserverCallback(RouteResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.timePickerViewModel.modeLiveData().setValue(TimePickerViewModel.TimeMode.LEAVE);
        new TimePickerDialogFragment().show(fragment.getChildFragmentManager(), "timepicker");
    }
}
