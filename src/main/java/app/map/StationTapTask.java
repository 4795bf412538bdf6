/*
 * Runnable that applies a station tap or a station-located event from a MapJsBridge to the
 * MapFragment registered as its map view's action listener. Kind 0 handles a tap: it times the
 * work with a performance trace, ignores the tap while search is active or when the station is
 * missing from the loaded StationGraph, and otherwise moves the station into or out of the route
 * selection as origin or destination. Any other kind handles a locate: it attaches marker details
 * or draws a marker, then zooms or pans to the station. Neither kind does anything without a
 * listener.
 */
package app.map;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.perf.metrics.Trace;
import com.melvovio.isubway.R;
import com.melvovio.isubway.map.MapFragment;
import com.melvovio.isubway.map.MapFragment.StationMark;
import com.melvovio.isubway.svg.MelvovioMapView;

import app.mapview.MarkerIconFactory;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.map2.MapLoader;
import app.perf.Performance;
import app.routing.MainViewModel;
import app.routing.RoutingViewModel;
import app.routing.RouteSelection;
import app.search.Endpoint;

import java.util.Objects;

import org.json.JSONObject;

public final class StationTapTask implements Runnable {
    public final int kind;
    public final MapJsBridge owner;
    public final String stationId;
    /**
     * zoomX and zoomY serve as the station's map point: they become the marker offsets and the
     * target of the pan and scale calls.
     */
    public final int zoomX;
    public final int zoomY;
    /**
     * The tag is copied into every MarkerInfo built by this task.
     */
    public final String tag;

    public StationTapTask(MapJsBridge owner, String stationId, int zoomX, int zoomY, String tag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.stationId = stationId;
        this.zoomX = zoomX;
        this.zoomY = zoomY;
        this.tag = tag;
    }

    @Override
    public final void run() {
        String tag = this.tag;
        int zoomY = this.zoomY;
        int zoomX = this.zoomX;
        String stationId = this.stationId;
        MapJsBridge owner = this.owner;
        switch (kind) {
            case 0:
                if (owner.mapView.getActionListener() != null) {
                    MapFragment fragment = (MapFragment) owner.mapView.getActionListener();
                    fragment.getClass();
                    // The trace is stopped on each of the three outcomes below, so any new early
                    // exit in this branch must also call trace.stop().
                    Trace trace = Performance.startTrace("stationTap");
                    Logger.error("N", "station tapped " + stationId);
                    Logger.debug("N", "station tapped " + stationId);
                    Logger.debug("N", "active fragment = " + fragment.mapViewModel.activeFragment().getValue());
                    if ("search".equals(fragment.mapViewModel.activeFragment().getValue())) {
                        Logger.debug("N", "search is active, tap disabled");
                        trace.stop();
                    } else if (fragment.clusterViewModel.routeData.getValue() == null || ((StationGraph) fragment.clusterViewModel.routeData.getValue()).findStation(stationId) == null) {
                        Logger.warn("N", "station does not exist, ignore");
                        trace.stop();
                    } else {
                        // In the stepthrough fragment the selection is left untouched, but the
                        // trace is still stopped afterwards.
                        if (!"stepthrough".equals(fragment.mapViewModel.activeFragment().getValue())) {
                            fragment.mapViewModel.locationState.setValue(MainViewModel.LocationState.ACTION_SELECT);
                            // routeSelection is the value currently held by the selection LiveData
                            // and is only read for its labels; routeSelection2 from
                            // currentSelection() is the object that is edited and written back.
                            RouteSelection routeSelection = fragment.clusterViewModel.getSelection().getValue();
                            RouteSelection routeSelection2 = fragment.clusterViewModel.currentSelection();
                            // With target FROM, tapping the current destination clears the
                            // destination instead of making it the origin; any other target state,
                            // including null, takes the mirrored branch that edits the
                            // destination.
                            if (fragment.clusterViewModel.getTargetState().getValue() == RoutingViewModel.Direction.FROM) {
                                if (stationId.equals(routeSelection.toLabel())) {
                                    Logger.debug("N", "unselect to");
                                    routeSelection2.setTo(null);
                                    fragment.clusterViewModel.getSelection().setValue(routeSelection2);
                                } else {
                                    routeSelection2.setFrom(new Endpoint(stationId));
                                    MarkerInfo markerInfo = new MarkerInfo();
                                    markerInfo.offsetX = zoomX;
                                    markerInfo.offsetY = zoomY;
                                    markerInfo.tag = tag;
                                    markerInfo.title = ((StationGraph) fragment.clusterViewModel.routeData.getValue()).findStation(stationId).name;
                                    // title keeps the station name as found in the graph, while
                                    // code holds that name passed through the MapLoader
                                    // singleton's translate.
                                    markerInfo.code = MapLoader.getInstance().translate(((StationGraph) fragment.clusterViewModel.routeData.getValue()).findStation(stationId).name);
                                    // The marker is attached to the new endpoint before setValue,
                                    // so observers of the selection receive the endpoint and its
                                    // marker together.
                                    routeSelection2.getFrom().marker = markerInfo;
                                    fragment.clusterViewModel.getSelection().setValue(routeSelection2);
                                }
                            } else if (stationId.equals(routeSelection.fromLabel())) {
                                Logger.debug("N", "unselect from");
                                routeSelection2.setFrom(null);
                                fragment.clusterViewModel.getSelection().setValue(routeSelection2);
                            } else {
                                routeSelection2.setTo(new Endpoint(stationId));
                                MarkerInfo markerInfo = new MarkerInfo();
                                markerInfo.offsetX = zoomX;
                                markerInfo.offsetY = zoomY;
                                markerInfo.tag = tag;
                                markerInfo.title = ((StationGraph) fragment.clusterViewModel.routeData.getValue()).findStation(stationId).name;
                                markerInfo.code = MapLoader.getInstance().translate(((StationGraph) fragment.clusterViewModel.routeData.getValue()).findStation(stationId).name);
                                routeSelection2.getTo().marker = markerInfo;
                                fragment.clusterViewModel.getSelection().setValue(routeSelection2);
                            }
                        }
                        trace.stop();
                    }
                }
                return;
            default:
                MapJsBridge owner2 = owner;
                if (owner2.mapView.getActionListener() != null) {
                    MapFragment fragment2 = (MapFragment) owner2.mapView.getActionListener();
                    fragment2.getClass();
                    Logger.debug("N", "station located " + stationId);
                    RoutingViewModel cluster = fragment2.clusterViewModel;
                    // Locate events are dropped until both the routing view model and its station
                    // graph exist.
                    if (cluster != null && cluster.routeData.getValue() != null) {
                        // A mark that matches none of the branches below, such as null, skips the
                        // marker work and goes straight to the zoom and pan step.
                        StationMark stationMark = fragment2.stationActions.get(stationId);
                        // Marker updates run only while the fragment is visible and attached to an
                        // activity; otherwise the location state is set to ACTION_LOCATE and the
                        // zoom and pan step still runs.
                        if (fragment2.isVisible() && fragment2.getActivity() != null) {
                            if (stationMark == StationMark.MAP_OPEN) {
                                Logger.debug("N", "station map open pan");
                                // MAP_OPEN zooms to four times the display density (8.0 on a
                                // density of 2.0) centred on the station, and returns before the
                                // pan step.
                                fragment2.mapView.scaleToAnimated(4.0f * fragment2.getResources().getDisplayMetrics().density, zoomX, zoomY, 200);
                                return;
                            } else if (stationMark == StationMark.FROM_MARKER_ONLY || stationMark == StationMark.TO_MARKER_ONLY) {
                                MarkerInfo markerInfo = new MarkerInfo();
                                markerInfo.offsetX = zoomX;
                                markerInfo.offsetY = zoomY;
                                markerInfo.tag = tag;
                                markerInfo.title = ((StationGraph) fragment2.clusterViewModel.routeData.getValue()).findStation(stationId).name;
                                markerInfo.code = MapLoader.getInstance().translate(((StationGraph) fragment2.clusterViewModel.routeData.getValue()).findStation(stationId).name);
                                if (stationMark == StationMark.FROM_MARKER_ONLY) {
                                    fragment2.mapView.addFromMarker(markerInfo, MarkerIconFactory.create(ResourcesCompat.getDrawable(fragment2.getResources(), R.drawable.point_a, null)));
                                }
                                if (stationMark == StationMark.TO_MARKER_ONLY) {
                                    fragment2.mapView.addToMarker(markerInfo, MarkerIconFactory.create(ResourcesCompat.getDrawable(fragment2.getResources(), R.drawable.point_b, null)));
                                    return;
                                }
                                return;
                            } else if (stationMark == StationMark.FROM || stationMark == StationMark.TO) {
                                RouteSelection routeSelection3 = fragment2.clusterViewModel.currentSelection();
                                MarkerInfo markerInfo2 = new MarkerInfo();
                                markerInfo2.offsetX = zoomX;
                                markerInfo2.offsetY = zoomY;
                                markerInfo2.tag = tag;
                                markerInfo2.title = ((StationGraph) fragment2.clusterViewModel.routeData.getValue()).findStation(stationId).name;
                                markerInfo2.code = MapLoader.getInstance().translate(((StationGraph) fragment2.clusterViewModel.routeData.getValue()).findStation(stationId).name);
                                if (stationMark == StationMark.FROM) {
                                    Endpoint endpoint = routeSelection3.getFrom();
                                    if (endpoint != null) {
                                        endpoint.marker = markerInfo2;
                                    }
                                } else if (stationMark == StationMark.TO) {
                                    Endpoint endpoint2 = routeSelection3.getTo();
                                    if (endpoint2 != null) {
                                        endpoint2.marker = markerInfo2;
                                    }
                                }
                                fragment2.clusterViewModel.getSelection().setValue(routeSelection3);
                            }
                        } else {
                            fragment2.mapViewModel.locationState.setValue(MainViewModel.LocationState.ACTION_LOCATE);
                        }
                        // Zooming and panning are skipped while the fragment is reloading or has
                        // no context.
                        if (!fragment2.reloading && fragment2.getContext() != null) {
                            Logger.debug("N", "onStationLocated [" + fragment2.mapView.getMapZoomAtDeviceDensity() + "] [" + fragment2.mapView.getMapZoomLevel() + "]");
                            // Below a zoom of 3.4 times the density (6.8 on a density of 2.0) the
                            // map zooms in on the station; at or above it, the map only pans and
                            // keeps its zoom.
                            if (fragment2.mapView.getMapZoomLevel() < 3.4f * fragment2.getResources().getDisplayMetrics().density) {
                                MelvovioMapView melvovioMapView = fragment2.mapView;
                                float f = fragment2.panScaleOverride;
                                // A non-zero panScaleOverride takes precedence. Otherwise the
                                // scale comes from the icon set metadata, preferring
                                // pan_path_scale_android over pan_path_scale, defaulting to 20,
                                // and multiplied by the density, so with neither key and a density
                                // of 3.0 it is 60.0.
                                if (f == 0.0f) {
                                    StationGraph stationGraph = (StationGraph) fragment2.clusterViewModel.routeData.getValue();
                                    Objects.requireNonNull(stationGraph);
                                    JSONObject jSONObject = stationGraph.iconSet.metadata;
                                    f = (float) (jSONObject.has("pan_path_scale_android") ? jSONObject.optDouble("pan_path_scale_android", 20.0d) : jSONObject.optDouble("pan_path_scale", 20.0d)) * fragment2.getResources().getDisplayMetrics().density;
                                }
                                melvovioMapView.scaleToAnimated(f, zoomX, zoomY);
                                return;
                            }
                            fragment2.mapView.panToPoint(zoomX, zoomY);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
