package app.route;

import android.view.View;

/**
 * Kind 0 is the failure message's retry, kind 1 the icon between the time chips, which opens the
 * time picker on the mode last applied.
 */
public final class RouteResultsClickListener implements View.OnClickListener {
    public final RouteResultsFragment fragment;
    public final int kind;

    public RouteResultsClickListener(RouteResultsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            fragment.startLoading();
        } else {
            new TimePickerDialogFragment().show(fragment.getChildFragmentManager(), "timepicker");
        }
    }
}
