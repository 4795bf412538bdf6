/*
 * Both kinds work on the fragment's shared polyline and marker lists. Kind 0 reads the station
 * graph and indexes each non-walking connection three ways: the next stop of each service, the
 * service of each station, and which stations belong to more than one service. It then follows
 * each service's next-stop chain into one polyline. Map objects are only built as options here;
 * creating and listing them is posted to the main handler. Kind 1 runs entirely on the calling
 * thread and changes those lists in place.
 */
package com.melvovio.isubway.map;

import android.graphics.Color;
import android.util.Pair;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.jobs.Connection;
import app.jobs.Station;
import app.jobs.StationGraph;
import app.subscription.Logger;

/**
 * Kind 0 (on a background thread): draws the whole network, one line per service through its
 * stations in order, then one marker and one title per station, all posted to the main thread.
 * Kind 1 (on the main thread, after showRoute's marker cleanup, and when fewer than two ends are
 * chosen): clears the drawn route, every line back at full colour and the route's lines and end
 * markers removed.
 */
public final class NetworkRouteLoader implements Runnable {
    public final RouteMapFragment map;
    public final int kind;

    public NetworkRouteLoader(RouteMapFragment routeMapFragment, int i) {
        this.map = routeMapFragment;
        this.kind = i;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the cleanup path.
        if (kind != 0) {
            for (Polyline polyline : map.polylines) {
                // setAlphaComponent keeps the line's RGB and sets alpha to 255, which undoes any
                // fading.
                polyline.setColor(ColorUtils.setAlphaComponent(polyline.getColor(), 255));
                JSONObject polylineTag = (JSONObject) polyline.getTag();
                // Only polylines whose tag has a true route flag are removed. Network lines are
                // tagged with just an id, so they stay.
                if (polylineTag != null && polylineTag.optBoolean("route")) {
                    polyline.remove();
                    map.polylines.remove(polyline);
                }
            }
            // A route's end markers (which name their station) still arriving from an earlier drawing go too.
            for (Marker marker : map.markers) {
                JSONObject markerTag = RouteMapFragment.getMarkerJson(marker);
                if (RouteMapFragment.MarkerType.ROUTE.markerIdentifier.equals(markerTag.optString("type")) && markerTag.has("cluster")) {
                    marker.remove();
                    map.markers.remove(marker);
                }
            }
            Logger.debug("H", "preRouteCleanup done");
            return;
        }
        // The graph is used without a null check, so route data must already be loaded when kind 0
        // runs.
        StationGraph graph = (StationGraph) map.routeViewModel.routeData.getValue();
        // Each service's links, from station to next station, in the first direction seen.
        HashMap<Integer, LinkedHashMap<Integer, Integer>> nextStops = new HashMap<>();
        HashMap<Integer, Integer> directions = new HashMap<>();
        HashMap<Integer, Integer> serviceOfStation = new HashMap<>();
        HashMap<Integer, Boolean> interchange = new HashMap<>();
        for (Connection connection : graph.connections) {
            // Walking services draw no line, and their stations get a marker only if a non-walking
            // connection also touches them.
            if (connection == null || graph.services[connection.serviceIndex].isWalking()) continue;
            for (int stationIndex : new int[] {connection.fromIndex, connection.toIndex}) {
                // put returns the service seen earlier for this station, and a different one marks
                // an interchange. For example, station 5 seen on service 2 and then on service 3
                // is an interchange. The last service seen stays as the station's service.
                Integer known = serviceOfStation.put(stationIndex, connection.serviceIndex);
                if (known != null && known != connection.serviceIndex) interchange.put(stationIndex, true);
            }
            // The first connection of a service fixes its direction, and links in the other
            // direction are dropped. For example, if service 4 is first seen with direction 0,
            // only its direction-0 links are kept.
            if (directions.computeIfAbsent(connection.serviceIndex, s -> connection.direction) == connection.direction) {
                // A station with two next stops in the kept direction keeps only the one put last.
                nextStops.computeIfAbsent(connection.serviceIndex, s -> new LinkedHashMap<>()).put(connection.fromIndex, connection.toIndex);
            }
        }
        for (Integer serviceIndex : nextStops.keySet()) {
            LinkedHashMap<Integer, Integer> next = nextStops.get(serviceIndex);
            // The line starts at the station no link leads to (any station of a loop line).
            Integer stop = next.keySet().iterator().next();
            for (Integer from : next.keySet()) {
                // If several stations qualify, as on a branched line, the last in insertion order
                // wins, and only the chain from it is drawn.
                if (!next.containsValue(from)) stop = from;
            }
            // A missing colour falls back to black. The width follows CameraListener's 26/20 rule
            // for the current zoom band.
            PolylineOptions options = new PolylineOptions().color(Color.parseColor(graph.services[serviceIndex].json
                    .optString("line_background_color", "#000000"))).width(map.zoomLevel == RouteMapFragment.ZoomLevel.NEAR ? 26 : 20)
                    .zIndex(1).jointType(JointType.ROUND);
            ArrayList<Integer> drawn = new ArrayList<>();
            // The drawn list ends the walk at a repeated station, so a loop stops instead of
            // cycling. For example, A→B→C→A adds A, B and C and then stops at A.
            while (stop != null && !drawn.contains(stop)) {
                drawn.add(stop);
                options.add(new LatLng(graph.stations[stop].latitude, graph.stations[stop].longitude));
                stop = next.get(stop);
            }
            // stop is non-null only after a repeat, so a loop gets its closing point, A again in
            // the example above. A plain chain ends on null and adds nothing.
            if (stop != null) options.add(new LatLng(graph.stations[stop].latitude, graph.stations[stop].longitude));
            String serviceName = graph.services[serviceIndex].name;
            // The tag holds only the service name and no route flag, so the cleanup path keeps
            // this line.
            map.mainHandler.post(() -> {
                Polyline polyline = map.googleMap.addPolyline(options);
                try {
                    polyline.setTag(new JSONObject().put("id", serviceName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.polylines.add(polyline);
            });
        }
        // One dot and one title for each station touched by any non-walking connection.
        for (Integer stationIndex : serviceOfStation.keySet()) {
            Station station = graph.stations[stationIndex];
            boolean isInterchange = interchange.containsKey(stationIndex);
            // Interchanges get a null colour, which createStationIcon draws in black. Other
            // stations take their service's colour, which may be empty and then also gives black.
            String colour = isInterchange ? null : graph.services[serviceOfStation.get(stationIndex)].json.optString("line_background_color");
            LatLng position = new LatLng(station.latitude, station.longitude);
            try {
                JSONObject tag = new JSONObject().put("id", station.code).put("cluster", station.code)
                        .put("type", RouteMapFragment.MarkerType.STATION.markerIdentifier).put("interchange", isInterchange)
                        .put("highlight_colour", colour).put("selectedstate", RouteMapFragment.SelectionState.NORMAL.state);
                MarkerOptions options = new MarkerOptions().position(position).anchor(0.5f, 0.5f).zIndex(2)
                        .icon(map.markerFactory.createStationIcon(map.getContext(), isInterchange, RouteMapFragment.SelectionState.NORMAL, colour, map));
                map.mainHandler.post(new MarkerCreateTask(map, new Pair<>(options, tag), 0));
                // The dot and the title share the station code as id and cluster, so either can be
                // matched back to its station.
                JSONObject titleTag = new JSONObject().put("id", station.code).put("cluster", station.code)
                        .put("type", RouteMapFragment.MarkerType.TITLE.markerIdentifier).put("title_text", station.visibleName());
                // The title sits at the dot's position but is anchored at its top centre, so it
                // hangs below the station.
                MarkerOptions title = new MarkerOptions().position(position).anchor(0.5f, 0f).zIndex(2)
                        .icon(MarkerFactory.createTitleIcon(station.visibleName(), false, map));
                map.mainHandler.post(new MarkerCreateTask(map, new Pair<>(title, titleTag), 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
