package app.route;

import android.view.View;

import com.melvovio.isubway.R;

/**
 * Shows the sheet's failure message in place of the loading rows: kind 0 after the journey
 * planner failed, with retry; any other kind when no route could be shown offline.
 */
public final class RouteResultsRunnable implements Runnable {
    public final RouteResultsFragment fragment;
    public final int kind;

    public RouteResultsRunnable(RouteResultsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.getContext() == null) {
            return;
        }
        fragment.loadingShimmer.setVisibility(View.GONE);
        fragment.resultsList.setVisibility(View.GONE);
        fragment.offlineLayout.setVisibility(View.VISIBLE);
        if (kind == 0) {
            fragment.failureTitleText.setText(R.string.route_online_failure_title);
            fragment.failureMessageText.setText(R.string.route_online_failure_description);
            fragment.retryText.setVisibility(View.VISIBLE);
        } else {
            fragment.failureTitleText.setText(R.string.route_offline_title);
            fragment.failureMessageText.setText(R.string.route_same_station);
            fragment.retryText.setVisibility(View.GONE);
        }
        fragment.updatePeekHeight();
    }
}
