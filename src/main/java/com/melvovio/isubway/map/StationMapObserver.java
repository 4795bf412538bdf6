/*
 * Reacts to LiveData changes for the route map screen, with the kind given at construction
 * choosing the response on the RouteMapFragment. The largest branch restyles every station, title
 * and route marker when the from or to end changes, removes stale route markers, reloads the
 * network and moves the camera to a lone selected end. Other kinds set the map's bottom padding
 * for the active page, refresh cards and the floating button through CardHelper, move the camera,
 * load or highlight a route, or resize the pin. Marker state lives in each marker's JSONObject
 * tag, whose selectedstate field records normal, selected or faded.
 */
package com.melvovio.isubway.map;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import app.cards.CardHelper;
import com.melvovio.isubway.R;
import app.home.Place;
import app.search.Route;
import app.subscription.Logger;
import app.jobs.Station;
import app.jobs.StationGraph;
import app.util.ScreenUtils;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class StationMapObserver implements Observer {
    // Selects which observed value this instance reacts to
    public final int kind;
    public final RouteMapFragment target;

    public StationMapObserver(RouteMapFragment routeMapFragment, int i) {
        this.kind = i;
        this.target = routeMapFragment;
    }

    @Override
    public final void onChanged(Object objectThing) {
        RoutingViewModel routingViewModel;
        RouteMapFragment routeMapFragment = this.target;
        switch (this.kind) {
            case 0:
                RouteSelection routeSelection = (RouteSelection) objectThing;
                Logger.debug("H", "from / to station changed");
                Logger.debug("H", "updateClusterMarkerStates start");
                // The whole pass is skipped while the fragment is detached, no routing view model
                // or route data exists, or no markers have been drawn yet. In those cases the
                // camera step below is skipped too.
                if (routeMapFragment.getContext() != null && (routingViewModel = routeMapFragment.routeViewModel) != null && routingViewModel.routeData.getValue() != null && routeMapFragment.markers.size() != 0) {
                    try {
                        String fromId = routingViewModel.getFromText();
                        String toId = routingViewModel.getToText();
                        // i counts the selected ends, from 0 to 2. Most branches below treat fewer
                        // than 2 as having no full route; for example, choosing only a start gives
                        // 1.
                        int i = fromId != null ? 1 : 0;
                        if (toId != null) {
                            i++;
                        }
                        Logger.debug("H", "updateClusterMarkerStates numberOfSelectedStations = " + i);
                        // Markers to delete are gathered here and removed after the loop, so the
                        // markers collection is not changed while it is being iterated.
                        ArrayList<Marker> toRemove = new ArrayList<>();
                        for (Marker marker : routeMapFragment.markers) {
                            JSONObject tag = (JSONObject) marker.getTag();
                            // Markers without a JSONObject tag are left untouched.
                            if (tag != null) {
                                String id = tag.optString("id");
                                boolean interchange = tag.optBoolean("interchange", false);
                                String type = tag.optString("type");
                                // A marker whose id matches either selected end is switched to the
                                // selected look, whatever its previous state.
                                if ((toId != null && toId.equals(id)) || (fromId != null && fromId.equals(id))) {
                                    Logger.debug("H", "updateClusterMarkerStates update a from or to cluster to selected state");
                                    // One stop marker per selected end: only at its own station marker, not its title.
                                    boolean stationMarker = type.equals(RouteMapFragment.MarkerType.STATION.markerIdentifier);
                                    if (toId != null && toId.equals(id) && stationMarker) {
                                        Station station = ((StationGraph) routingViewModel.routeData.getValue()).findStation(toId);
                                        RouteSelection routeSelection2 = routingViewModel.getSelection().getValue();
                                        // The destination gets the END point when no direction
                                        // place is attached to the to end, and END_WALK_FROM when
                                        // one is.
                                        if (routeSelection2 == null || routeSelection2.getTo() == null || routeSelection2.getTo().direction == null) {
                                            routeMapFragment.addStopMarker(new LatLng(station.latitude, station.longitude), RouteMapFragment.RoutePointType.END, null);
                                        } else {
                                            routeMapFragment.addStopMarker(new LatLng(station.latitude, station.longitude), RouteMapFragment.RoutePointType.END_WALK_FROM, null);
                                        }
                                    }
                                    if (fromId != null && fromId.equals(id) && stationMarker) {
                                        Station station2 = ((StationGraph) routingViewModel.routeData.getValue()).findStation(fromId);
                                        // The start always gets the plain START point here, unlike
                                        // the destination.
                                        routeMapFragment.addStopMarker(new LatLng(station2.latitude, station2.longitude), RouteMapFragment.RoutePointType.START, null);
                                    }
                                    if (type.equals(RouteMapFragment.MarkerType.STATION.markerIdentifier)) {
                                        Logger.debug("H", "updateClusterMarkerStates updating the station icon to selected");
                                        // Selected station icons are drawn with the colour stored
                                        // in the tag's highlight_colour field.
                                        marker.setIcon(routeMapFragment.markerFactory.createStationIcon(routeMapFragment.getContext(), interchange, RouteMapFragment.SelectionState.SELECTED, tag.optString("highlight_colour"), routeMapFragment));
                                    } else if (type.equals(RouteMapFragment.MarkerType.TITLE.markerIdentifier)) {
                                        Logger.debug("H", "updateClusterMarkerStates updating the station title to selected");
                                        String titleText = tag.optString("title_text");
                                        RouteSelection routeSelection3 = routingViewModel.getSelection().getValue();
                                        BitmapDescriptor descriptor;
                                        // The title's flag is true unless the to end has a
                                        // direction place and this title names the destination
                                        // station. For example, a selected start title, or any
                                        // title with no to end chosen, gets true.
                                        if (routeSelection3 != null && routeSelection3.getTo() != null) {
                                            Station destination = ((StationGraph) routingViewModel.routeData.getValue()).findStation(routeSelection3.getTo().code);
                                            if (routeSelection3.getTo().direction != null && destination.name.equals(titleText)) {
                                                descriptor = MarkerFactory.createTitleIcon(titleText, false, routeMapFragment);
                                            } else {
                                                descriptor = MarkerFactory.createTitleIcon(titleText, true, routeMapFragment);
                                            }
                                        } else {
                                            descriptor = MarkerFactory.createTitleIcon(titleText, true, routeMapFragment);
                                        }
                                        marker.setIcon(descriptor);
                                    }
                                    marker.setAlpha(1.0f);
                                    // Storing SELECTED in the tag lets a later change find this
                                    // marker and restore it to normal; setTag writes the updated
                                    // object back.
                                    tag.put("selectedstate", RouteMapFragment.SelectionState.SELECTED.state);
                                    marker.setTag(tag);
                                    Logger.debug("H", "updateClusterMarkerStates update to selected state DONE");
                                } else {
                                    // A marker whose cluster equals its own id and that was last
                                    // marked SELECTED is no longer an end. It gets the normal icon
                                    // and state, and the rest of the loop body is skipped for it.
                                    if (id.equals(tag.optString("cluster"))) {
                                        RouteMapFragment.SelectionState normalState = RouteMapFragment.SelectionState.NORMAL;
                                        if (tag.optInt("selectedstate", normalState.state) == RouteMapFragment.SelectionState.SELECTED.state) {
                                            Logger.debug("H", "updateClusterMarkerStates update a from or to cluster to normal state");
                                            if (type.equals(RouteMapFragment.MarkerType.STATION.markerIdentifier)) {
                                                Logger.debug("H", "updateClusterMarkerStates updating the station icon to normal");
                                                MarkerFactory markerFactory = routeMapFragment.markerFactory;
                                                Context context = routeMapFragment.getContext();
                                                marker.setIcon(markerFactory.createStationIcon(context, interchange, normalState, (String) null, routeMapFragment));
                                            } else if (type.equals(RouteMapFragment.MarkerType.TITLE.markerIdentifier)) {
                                                Logger.debug("H", "updateClusterMarkerStates updating the station title to normal");
                                                String titleText = tag.optString("title_text");
                                                marker.setIcon(MarkerFactory.createTitleIcon(titleText, false, routeMapFragment));
                                            }
                                            tag.put("selectedstate", normalState.state);
                                            marker.setAlpha(1.0f);
                                            marker.setTag(tag);
                                            Logger.debug("H", "updateClusterMarkerStates update to normal state DONE");
                                            continue;
                                        }
                                    }
                                    // The ends' own stop markers (no cluster) go on every change, as this pass adds them again.
                                    if ((type.equals(RouteMapFragment.MarkerType.ROUTE.markerIdentifier) && (i < 2 || !tag.has("cluster"))) || tag.optBoolean("routespecifictitle")) {
                                        Logger.debug("H", "updateClusterMarkerStates found a route marker but not in route state, mark for deletion");
                                        toRemove.add(marker);
                                    } else {
                                        // With fewer than two ends, a marker faded by an earlier
                                        // route view is restored: station markers get a fresh
                                        // normal icon, while others only return to full opacity.
                                        if (i < 2) {
                                            RouteMapFragment.SelectionState normalState = RouteMapFragment.SelectionState.NORMAL;
                                            if (tag.optInt("selectedstate", normalState.state) == RouteMapFragment.SelectionState.FADED.state) {
                                                tag.put("selectedstate", normalState.state);
                                                if (tag.optString("type").equals(RouteMapFragment.MarkerType.STATION.markerIdentifier)) {
                                                    marker.setIcon(routeMapFragment.markerFactory.createStationIcon(routeMapFragment.getContext(), tag.optBoolean("interchange", false), RouteMapFragment.SelectionState.getState(normalState.state), (String) null, routeMapFragment));
                                                } else {
                                                    marker.setAlpha(1.0f);
                                                }
                                                marker.setTag(tag);
                                                continue;
                                            }
                                        }
                                        // A title that is still partly transparent without a full
                                        // route is made fully opaque and marked NORMAL.
                                        if (i < 2 && type.equals(RouteMapFragment.MarkerType.TITLE.markerIdentifier) && marker.getAlpha() != 1.0f) {
                                            marker.setAlpha(1.0f);
                                            tag.put("selectedstate", RouteMapFragment.SelectionState.NORMAL.state);
                                            marker.setTag(tag);
                                        }
                                    }
                                }
                            }
                        }
                        for (Marker marker : toRemove) {
                            marker.remove();
                            routeMapFragment.markers.remove(marker);
                        }
                        // With fewer than two ends, the network routes are reloaded by running
                        // NetworkRouteLoader kind 1 directly on this thread, after the stale
                        // markers are gone.
                        if (i < 2) {
                            new NetworkRouteLoader(routeMapFragment, 1).run();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("H", "updateClusterMarkerStates end");
                    RoutingViewModel routingViewModel2 = routeMapFragment.routeViewModel;
                    // The camera moves only when exactly one end is set; with both or neither set,
                    // it stays where it is. In that case the selection must be non-null, because
                    // its end is read directly.
                    if (routingViewModel2.getFromText() != null && routingViewModel2.getToText() == null) {
                        Logger.debug("H", "updateCameraToShowToOrFromCluster [from]");
                        Place directionInfo = routingViewModel2.getSelection().getValue().getFrom().direction;
                        if (directionInfo != null) {
                            // When the start has a direction place, its walk line and the START /
                            // START_WALK_TO points are drawn before the camera zooms to the
                            // station at level 15.
                            routeMapFragment.drawPoiWalk(directionInfo);
                            routeMapFragment.showPoi(directionInfo, RouteMapFragment.RoutePointType.START, RouteMapFragment.RoutePointType.START_WALK_TO);
                        }
                        Station station3 = ((StationGraph) routingViewModel2.routeData.getValue()).findStation(routingViewModel2.getFromText());
                        if (station3 != null) {
                            routeMapFragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(station3.latitude, station3.longitude), 15.0f));
                        }
                    } else if (routingViewModel2.getFromText() == null && routingViewModel2.getToText() != null) {
                        Logger.debug("H", "updateCameraToShowToOrFromCluster [to]");
                        Place directionInfo2 = routingViewModel2.getSelection().getValue().getTo().direction;
                        if (directionInfo2 != null) {
                            // The destination side mirrors the start side, using END and
                            // END_WALK_FROM.
                            routeMapFragment.drawPoiWalk(directionInfo2);
                            routeMapFragment.showPoi(directionInfo2, RouteMapFragment.RoutePointType.END, RouteMapFragment.RoutePointType.END_WALK_FROM);
                        }
                        Station station4 = ((StationGraph) routingViewModel2.routeData.getValue()).findStation(routingViewModel2.getToText());
                        if (station4 != null) {
                            routeMapFragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(station4.latitude, station4.longitude), 15.0f));
                        }
                    }
                }
                return;
            case 1:
                routeMapFragment.updateCardLayout();
                CardHelper.updateCards(routeMapFragment.getResources(), routeMapFragment.mainViewModel, routeMapFragment.routeViewModel, routeMapFragment.routeCard, routeMapFragment.stationCard);
                return;
            case 2:
                String str = (String) objectThing;
                // Bottom padding keeps map content clear of the card. Route and station pages use
                // the navigate peek height, stepthrough uses the first peek height, and any other
                // value, null included, resets the padding to 0.
                if ("route".equals(str) && routeMapFragment.googleMap != null) {
                    routeMapFragment.googleMap.setPadding(0, 0, 0, (int) routeMapFragment.getResources().getDimension(R.dimen.melvovio_card_peek_height_navigate));
                }
                if ("station".equals(str)) {
                    if (routeMapFragment.googleMap != null) {
                        routeMapFragment.googleMap.setPadding(0, 0, 0, (int) routeMapFragment.getResources().getDimension(R.dimen.melvovio_card_peek_height_navigate));
                    }
                    if (routeMapFragment.getContext() != null && routeMapFragment.mainViewModel.stationTitle.getValue() != null) {
                        // The station page also refreshes the title from the view model's
                        // stationTitle, but only when the fragment is attached and a title exists.
                        CardHelper.updateStationTitle(routeMapFragment.titleText, routeMapFragment.mainViewModel.stationTitle.getValue(), routeMapFragment.getContext(), routeMapFragment.routeViewModel, routeMapFragment.mainViewModel, routeMapFragment.stationCard);
                    }
                }
                if ("stepthrough".equals(str) && routeMapFragment.googleMap != null) {
                    routeMapFragment.googleMap.setPadding(0, 0, 0, (int) routeMapFragment.getResources().getDimension(R.dimen.melvovio_card_peek_height_first));
                }
                if (!"stepthrough".equals(str) && !"route".equals(str) && !"station".equals(str) && routeMapFragment.googleMap != null) {
                    routeMapFragment.googleMap.setPadding(0, 0, 0, 0);
                    return;
                }
                return;
            case 3:
                routeMapFragment.updateCardLayout();
                return;
            case 4:
                routeMapFragment.updateCardLayout();
                return;
            case 5:
                routeMapFragment.updateCardLayout();
                return;
            case 6:
                CardHelper.updateStationCard(routeMapFragment.stationCard, routeMapFragment.mainViewModel);
                return;
            case 7:
                CardHelper.updateRouteCard(routeMapFragment.routeCard, routeMapFragment.mainViewModel, routeMapFragment.getResources());
                return;
            case 8:
                routeMapFragment.updateCardLayout();
                return;
            case 9:
                routeMapFragment.updateCardLayout();
                // Unlike the default branch, this passes true as the last updateFab argument.
                CardHelper.updateFab(routeMapFragment.getResources(), routeMapFragment.mainViewModel, routeMapFragment.fab, routeMapFragment.stationCard, true);
                return;
            case 10:
                routeMapFragment.updateCardLayout();
                CardHelper.updateCards(routeMapFragment.getResources(), routeMapFragment.mainViewModel, routeMapFragment.routeViewModel, routeMapFragment.routeCard, routeMapFragment.stationCard);
                return;
            case 11:
                routeMapFragment.animateToStation((String) objectThing);
                return;
            case 12:
                // The route is drawn by a RouteLoader queued on the main handler rather than run
                // inline.
                routeMapFragment.mainHandler.post(new RouteLoader(routeMapFragment, (Route) objectThing, 1));
                return;
            case 13:
                if (routeMapFragment.googleMap != null) {
                    // The camera jumps without animation to the network centre at zoom 13 before
                    // the network routes are redrawn. When there is no map yet, only the redraw
                    // happens.
                    routeMapFragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routeMapFragment.getNetworkCenter(), 13.0f));
                }
                routeMapFragment.redrawNetworkRoutes();
                return;
            case 14:
                routeMapFragment.highlightRouteLeg((JSONObject) objectThing);
                return;
            case 15:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) routeMapFragment.pinImage.getLayoutParams();
                // Pin height is 32 dp in pixels plus the observed integer. For example, if
                // dpToPx(32) returns 64 and the value is 100, the height is 164.
                layoutParams.height = (int) (ScreenUtils.dpToPx(32.0f) + ((float) ((Integer) objectThing).intValue()));
                routeMapFragment.pinImage.setLayoutParams(layoutParams);
                return;
            default:
                // Any kind above 15 lands here: the card layout is updated, then the button is
                // updated with false.
                routeMapFragment.updateCardLayout();
                CardHelper.updateFab(routeMapFragment.getResources(), routeMapFragment.mainViewModel, routeMapFragment.fab, routeMapFragment.stationCard, false);
                return;
        }
    }
}
