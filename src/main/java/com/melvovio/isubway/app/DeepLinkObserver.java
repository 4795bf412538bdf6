/*
 * Waits for route data to arrive, then parses the stored path segments through the handler. It
 * removes itself from routeData right after, so it reacts to the first value it receives only.
 */
package com.melvovio.isubway.app;

import androidx.lifecycle.Observer;

import app.jobs.StationGraph;
import app.routing.MainViewModel;

import java.util.List;

public final class DeepLinkObserver implements Observer {

    public final DeepLinkHandler handler;

    public final List segments;

    public final HomeActivity activity;

    public DeepLinkObserver(DeepLinkHandler deepLinkHandler, List list, HomeActivity homeActivity, MainViewModel mainActivityViewModel) {
        this.handler = deepLinkHandler;
        this.segments = list;
        this.activity = homeActivity;
    }

    @Override
    public final void onChanged(Object object) {
        StationGraph stationGraph = (StationGraph) object;
        this.handler.loadFromSegments(this.segments, this.activity);
        this.handler.linkStore.routeData.removeObserver(this);
    }

}
