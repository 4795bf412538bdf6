/*
 * Runnable that forwards a map event from a MapJsBridge to the MapFragment registered as the
 * action listener of the bridge's map view. Kind 0 treats the string as an endpoint name and
 * clears the origin or destination station. Every other kind stores the string as the selected
 * station in the fragment's view model. Nothing happens when no listener is registered.
 */
package app.map;

import com.melvovio.isubway.map.MapFragment;

public final class MapDownloadListener implements Runnable {
    public final int kind;
    public final MapJsBridge owner;
    public final String value;

    public MapDownloadListener(MapJsBridge owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MapJsBridge owner = this.owner;
                String value = this.value;
                // Only the exact strings "from" and "to" have an effect, passing false and true
                // respectively to onStationCleared; any other value, including null, is ignored.
                if (value != null && value.equals("from")) {
                    if (owner.mapView.getActionListener() != null) {
                        ((MapFragment) owner.mapView.getActionListener()).onStationCleared(false);
                    }
                } else if (value != null && value.equals("to") && owner.mapView.getActionListener() != null) {
                    ((MapFragment) owner.mapView.getActionListener()).onStationCleared(true);
                }
                return;
            }
            default:
        MapJsBridge actionRunnable = owner;
        if (actionRunnable.mapView.getActionListener() != null) {
            MapFragment fragment = (MapFragment) actionRunnable.mapView.getActionListener();
            String station = value;
            // A null station leaves the selected station unchanged.
            if (station != null) {
                fragment.mapViewModel.selectedStation().setValue(station);
                return;
            }
            fragment.getClass();
        }
            return;
        }
    }
}
