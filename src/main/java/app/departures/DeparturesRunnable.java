/*
 * Runs a deferred StationFragment action on whichever thread runs it: type 0 refreshes the station
 * display, and any other type shows the station state with TRUE.
 */
package app.departures;

public final class DeparturesRunnable implements Runnable {
    public final int type;
    public final StationFragment fragment;

    public DeparturesRunnable(StationFragment stationFragment, int i) {
        this.type = i;
        this.fragment = stationFragment;
    }

    @Override
    public final void run() {
        StationFragment stationFragment = this.fragment;
        switch (this.type) {
            case 0:
                stationFragment.refreshStationDisplay();
                return;
            default:
                stationFragment.showStationState(Boolean.TRUE);
                return;
        }
    }
}
