package app.route;

import android.view.View;

/**
 * The arrive chip of the route sheet: opens the time picker on "arrive by".
 */
public final class CardClickListener implements View.OnClickListener {
    public final RouteResultsFragment fragment;

    public CardClickListener(RouteResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.timePickerViewModel.modeLiveData().setValue(TimePickerViewModel.TimeMode.ARRIVE);
        new TimePickerDialogFragment().show(fragment.getChildFragmentManager(), "timepicker");
    }
}
