package app.common;

import androidx.lifecycle.Observer;

import app.map.MapJsBridge;
import app.subscription.Logger;

import com.melvovio.isubway.map.MapFragment;

/**
 * Main-thread follow-up of a map page event: 4 the page has initialised (argument: the map bounds
 * left, top, right, bottom), 5 a route is shown (argument: its bounds). Nothing happens without a
 * map screen listening.
 */
public final class MapRunnable implements Runnable {
    public final int kind;
    public final MapJsBridge bridge;
    public final Object argument;

    public MapRunnable(int kind, MapJsBridge bridge, Object argument) {
        this.kind = kind;
        this.bridge = bridge;
        this.argument = argument;
    }

    @Override
    public void run() {
        MapFragment fragment = (MapFragment) bridge.mapView.getActionListener();
        if (fragment == null) {
            return;
        }
        if (kind == 4) {
            Logger.info("N", "load complete");
            if (fragment.loadTrace != null) {
                fragment.loadTrace.stop();
            }
            fragment.mapViewModel.mapReady.setValue(true);
            if (fragment.clusterViewModel.routeData.getValue() != null) {
                fragment.showMapOpeningPoint();
            } else {
                // The page is ready before the network (HomeActivity loads it at start): the opening point follows it.
                fragment.clusterViewModel.routeData.observe(fragment.getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object graph) {
                        if (graph != null) {
                            fragment.clusterViewModel.routeData.removeObserver(this);
                            fragment.showMapOpeningPoint();
                        }
                    }
                });
            }
        } else {
            Logger.debug("N", "onRouteShown [" + argument + "]");
        }
    }
}
