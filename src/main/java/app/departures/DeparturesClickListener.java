/*
 * Each tap runs one of three fragment actions chosen by type: 0 requests departures again, 1 spins
 * the refresh icon and re-observes the view models, and any other value saves the current station
 * or direction as a favourite. Type 0 and the favourite case both pass through the same
 * stationViewModel.canRefresh gate and call markRefreshed once it opens.
 */
package app.departures;

import android.content.Context;
import android.view.View;

import app.jobs.StationGraph;
import app.home.Place;
import app.util.ScreenUtils;

/** Click handler for the station fragment; {@code type} selects refresh, reload or add-favourite. **/
public final class DeparturesClickListener implements View.OnClickListener {
    public final int type;
    public final StationFragment fragment;

    public DeparturesClickListener(StationFragment stationFragment, int i) {
        this.type = i;
        this.fragment = stationFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                StationFragment stationFragment;
                stationFragment = this.fragment;
                // markRefreshed runs before the online check, so it is called even when the tap
                // ends in the offline branch.
                if (stationFragment.stationViewModel.canRefresh()) {
                    stationFragment.stationViewModel.markRefreshed();
                    long currentTimeMillis = System.currentTimeMillis();
                    StationFragment.startSpinAnimation(stationFragment.loadingIcon);
                    if (ScreenUtils.isOnline(stationFragment.getContext())) {
                        DepartureRequest fragmentViewModel = stationFragment.fragmentViewModel;
                        Context context = stationFragment.getContext();
                        StationGraph stationGraph = (StationGraph) stationFragment.routeViewModel.routeData.getValue();
                        // Assumes a station is set, since the reload is keyed by its code.
                        fragmentViewModel.requestDepartures(context, stationFragment.fragmentViewModel.station.code, stationFragment);
                        return;
                    }
                    // When offline, no request is made and the station state is shown with FALSE.
                    stationFragment.showStationState(Boolean.FALSE);
                    return;
                }
                return;
            case 1:
                stationFragment = this.fragment;
                StationFragment.startSpinAnimation(stationFragment.refreshIcon);
                if (ScreenUtils.isOnline(stationFragment.getContext())) {
                    stationFragment.observeViewModels();
                    return;
                } else {
                    stationFragment.finishAnimations();
                    return;
                }
            default:
                stationFragment = this.fragment;
                if (stationFragment.stationViewModel.canRefresh()) {
                    stationFragment.stationViewModel.markRefreshed();
                    String name = stationFragment.fragmentViewModel.station.name;
                    String str = stationFragment.fragmentViewModel.station.code;
                    // By default the favourite uses the station's code and name. A set direction
                    // replaces both with its own id and name, while the third Place argument stays
                    // the station code. For example, station code C1 with direction id N gives
                    // Place(N, directionName, C1).
                    if (stationFragment.fragmentViewModel.direction != null) {
                        name = stationFragment.fragmentViewModel.direction.getName();
                        str = stationFragment.fragmentViewModel.direction.getId();
                    }
                    // Without a context nothing is saved, though markRefreshed has already run.
                    if (stationFragment.getContext() != null) {
                        Place directionInfo = new Place(str, name, stationFragment.fragmentViewModel.station.code);
                        stationFragment.favouritesViewModel.saveFavourite(stationFragment.getContext(), directionInfo);
                        stationFragment.updateStationIcon();
                        stationFragment.updateFavouriteButton(Boolean.TRUE);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
