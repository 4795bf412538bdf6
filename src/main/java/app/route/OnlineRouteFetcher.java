/*
 * Requests journeys from an online routing service and turns the JSON answer into Route objects
 * for the routing view model. fetchRoutes builds the request URL from the endpoints' coordinates
 * and records the endpoints and station graph in fields; notifySuccess later reads those fields to
 * rebuild each journey. notifyFailed clears the results and shows a failure on the results
 * fragment. Both notify methods return at once while resultHolder is null, and otherwise cast its
 * primary to Refreshable and its secondary to RoutingViewModel. The HTTP response goes to
 * responseCallback, which is built around this instance.
 */
package app.route;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.MapBundleHelper;
import app.core.SharedState;
import app.jobs.Station;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.map2.TranslationHolder;
import app.routing.RoutingViewModel;
import app.home.Place;
import app.search.Endpoint;
import app.search.Route;
import app.support.ObjectWrapper;
import app.util.ScreenUtils;

public final class OnlineRouteFetcher {
    /**
     * Target for results; stays null until assigned elsewhere, and while null both notify methods
     * do nothing.
     */
    public SharedState resultHolder;
    /**
     * These three are written by fetchRoutes and read by notifySuccess for cluster codes, poi ids
     * and the graph used to link stops.
     */
    public Endpoint fromEndpoint;
    public Endpoint toEndpoint;
    public StationGraph stationGraph;
    /**
     * Optional scheduled-search values; fetchRoutes uses the scheduled URL template only when all
     * three are non-null and non-empty, so set them before calling it.
     */
    public String typeParam;
    public String timeParam;
    public String dateParam;
    /**
     * Passed as the OkHttp callback for every request enqueued by fetchRoutes.
     */
    public final ObjectWrapper responseCallback = new ObjectWrapper(this, 16);

    /**
     * Clears the routes (an empty point list) and the route result, then shows the online failure
     * on the UI thread through RouteResultsRunnable kind 0; both Refreshable kinds take this same
     * path.
     */
    public static void notifyFailed(final OnlineRouteFetcher onlineRouteFetcher, final String message) {
        Logger.log("b", "notifyFailed [" + message + "]");
        final SharedState resultHolder = onlineRouteFetcher.resultHolder;
        if (resultHolder == null) {
            return;
        }
        Logger.log("b", "online routing failed with message [" + message + "]");
        final Refreshable refreshable = (Refreshable) resultHolder.primary;
        final RoutingViewModel routingViewModel = (RoutingViewModel) resultHolder.secondary;
        routingViewModel.getPoints().postValue(new ArrayList<>());
        routingViewModel.getRouteResult().postValue(null);
        switch (refreshable.kind) {
            case 0: {
                RouteResultsFragment fragment = refreshable.fragment;
                Logger.log("P", "online failed");
                Logger.log("P", "showOnlineFailure");
                // getActivity is null once the fragment is detached, and the failure view is then
                // skipped.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new RouteResultsRunnable(fragment, 0));
                }
                break;
            }
            default: {
                RouteResultsFragment fragment = refreshable.fragment;
                Logger.log("P", "online failed");
                Logger.log("P", "showOnlineFailure");
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new RouteResultsRunnable(fragment, 0));
                }
                break;
            }
        }
    }

    /**
     * Builds one Route per element of results and posts the whole list once, after the loop. A
     * JSONException from a malformed element, such as one without leg_list, leaves the method
     * before anything is posted.
     */
    public static void notifySuccess(OnlineRouteFetcher fetcher, JSONArray results) throws JSONException {
        Logger.log("b", "notifySuccess [" + results.toString() + "]");
        if (fetcher.resultHolder == null) {
            return;
        }
        ArrayList routes = new ArrayList();
        int index = 0;
        while (index < results.length()) {
            JSONObject result = results.getJSONObject(index);
            StationGraph graph = fetcher.stationGraph;
            Endpoint from = fetcher.fromEndpoint;
            Endpoint to = fetcher.toEndpoint;
            String resultText = result.toString();
            Object dateFormat = Route.dateFormat;
            // Re-parsing the text gives an independent copy, so the leg edits below never touch
            // the caller's array.
            JSONObject resultCopy = new JSONObject(resultText);
            JSONObject journey = new JSONObject();
            try {
                // Only logs the current time in GMT; any error is printed and ignored, and nothing
                // here reaches the result.
                DateFormat timeInstance = DateFormat.getTimeInstance();
                timeInstance.setTimeZone(new SimpleTimeZone(0, "GMT"));
                Logger.log("c", "analytics date is [" + timeInstance.format(Calendar.getInstance().getTime()) + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray legs = resultCopy.getJSONArray("leg_list");
            // Sum of every leg's duration, WAIT legs included, treated as milliseconds by the
            // /60000 conversions below; it is an int sum.
            int totalDuration = 0;
            for (int i3 = 0; i3 < legs.length(); i3++) {
                totalDuration = totalDuration + legs.getJSONObject(i3).getInt("duration");
            }
            // Integer division gives whole minutes: legs of 90000 and 45000 sum to 135000, giving
            // 2.
            journey.put("duration_travelling", (totalDuration / 60) / 1000);
            // With no legs, duration_mins and duration are left out of the journey.
            if (legs.length() > 0) {
                try {
                    JSONObject firstStart = legs.getJSONObject(0).getJSONObject("start");
                    JSONObject lastEnd = legs.getJSONObject(legs.length() - 1).getJSONObject("end");
                    String endTime = "";
                    // Each end prefers time_timezone and uses time only when time_timezone is
                    // missing; when neither exists optString yields an empty string, and if
                    // parsing fails the catch below applies.
                    String startTime = firstStart.optString("time_timezone");
                    if (!firstStart.has("time_timezone") && firstStart.has("time")) {
                        startTime = firstStart.optString("time");
                    }
                    String endTimezoneTime = lastEnd.optString("time_timezone");
                    if (lastEnd.has("time_timezone") || !lastEnd.has("time")) {
                        endTime = endTimezoneTime;
                    } else {
                        endTime = lastEnd.optString("time");
                    }
                    Date startDate = Route.dateFormat.parse(startTime);
                    Date endDate = Route.dateFormat.parse(endTime);
                    // Wall-clock span from the first leg's start to the last leg's end, so waits
                    // are included; 150000 ms gives 2 minutes.
                    long minutes = Math.abs(endDate.getTime() - startDate.getTime()) / 60000;
                    Logger.log("c", "Leg duration is " + (endDate.getTime() - startDate.getTime()));
                    // Journeys between 30 seconds and a minute count as one minute
                    if (endDate.getTime() - startDate.getTime() > 30000 && endDate.getTime() - startDate.getTime() < 60000) {
                        minutes = 1;
                    }
                    // So 45000 ms becomes 1 instead of 0, while 20000 ms stays 0 and exactly 60000
                    // ms gives 1 by division.
                    journey.put("duration_mins", minutes);
                    journey.put("duration", Math.abs(endDate.getTime() - startDate.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    journey.put("duration_mins", totalDuration / 60000);
                    journey.put("duration", totalDuration);
                }
            }
            JSONArray keptLegs = new JSONArray();
            int pendingWait = 0;
            // WAIT legs are dropped from the output. Their duration is held in pendingWait and stamped on
            // the next leg in whole minutes. A 0 ms wait carries nothing, and a WAIT that is the
            // last leg has no leg to land on.
            for (int i5 = 0; i5 < legs.length(); i5++) {
                JSONObject leg = legs.getJSONObject(i5);
                // A skipped wait leg is carried over onto the following leg
                if (pendingWait != 0) {
                    Logger.log("c", "adding a wait [" + pendingWait + "] to next leg");
                    leg.put("has_wait", true);
                    // Truncated to whole minutes: a 90000 ms wait gives 1. With two WAIT legs in a
                    // row, the second also gets these fields but is dropped, and its own duration
                    // replaces the carried value.
                    leg.put("internal_wait_time", pendingWait / 60000);
                    pendingWait = 0;
                }
                // WALK legs are kept as they are; only other non-WAIT legs get their stop list
                // rebuilt.
                String mode = legs.getJSONObject(i5).optString("mode");
                if (!mode.equals("WAIT")) {
                    if (!mode.equals("WALK")) {
                        // The plus list wins when both are present, and the rebuilt list is
                        // written back under the plus key, replacing it.
                        JSONArray stops = leg.optJSONArray("intermediate_stops");
                        JSONArray stopsPlus = leg.optJSONArray("intermediate_stops_plus");
                        if (stopsPlus != null) {
                            stops = stopsPlus;
                        }
                        JSONArray linkedStops = new JSONArray();
                        if (stops != null) {
                            Logger.log("c", "intermediate stop processing start [" + stops + "]");
                            for (int i6 = 0; i6 < stops.length(); i6++) {
                                JSONObject stop = stops.optJSONObject(i6);
                                // optString returns an empty string, not null, for a missing code,
                                // so only a null stop entry is skipped here.
                                String stopCode = stop != null ? stop.optString("code") : null;
                                if (stopCode != null) {
                                    // The link is looked up from the previous point to this stop:
                                    // the leg's start for the first stop, the prior entry
                                    // otherwise. Arguments always go current code first, previous
                                    // second.
                                    String previousCode = null;
                                    if (i6 == 0) {
                                        JSONObject legStart = leg.optJSONObject("start");
                                        if (legStart != null) {
                                            previousCode = legStart.optString("code");
                                        }
                                    } else {
                                        JSONObject previousStop = stops.optJSONObject(i6 - 1);
                                        if (previousStop != null) {
                                            previousCode = previousStop.optString("code");
                                        }
                                    }
                                    Logger.log("c", "intermediate stop current[" + stopCode + "] prev[" + previousCode + "]");
                                    if (previousCode != null) {
                                        MapBundleHelper.appendIntermediateStops(graph, linkedStops, stopCode, previousCode);
                                        // The stop itself is appended after whatever was added for
                                        // the stretch leading to it.
                                        linkedStops.put(stop);
                                    }
                                    // After the last stop, the stretch from it to the leg's end is
                                    // added too; no entry for the end stop itself is appended.
                                    if (i6 == stops.length() - 1) {
                                        JSONObject legEnd = leg.optJSONObject("end");
                                        String endCode = legEnd != null ? legEnd.optString("code") : null;
                                        if (endCode != null) {
                                            Logger.log("c", "intermediate stop final link to end[" + endCode + "] current[" + stopCode + "]");
                                            MapBundleHelper.appendIntermediateStops(graph, linkedStops, endCode, stopCode);
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no stop list at all, only the start-to-end stretch is looked
                            // up.
                            JSONObject legStart = leg.optJSONObject("start");
                            String startCode = legStart != null ? legStart.optString("code") : null;
                            JSONObject legEnd = leg.optJSONObject("end");
                            String endCode = legEnd != null ? legEnd.optString("code") : null;
                            // Both codes are needed to look for the link between them.
                            if (endCode != null && startCode != null) {
                                Logger.log("c", "intermediate stop no intermediates but try to find a link between end[" + endCode + "] start[" + startCode + "]");
                                MapBundleHelper.appendIntermediateStops(graph, linkedStops, endCode, startCode);
                            }
                        }
                        leg.put("intermediate_stops_plus", linkedStops);
                        Logger.log("c", "intermediate stop processing complete");
                    }
                    keptLegs.put(leg);
                } else {
                    Logger.log("c", "skipping a wait leg");
                    // optInt gives 0 when duration is missing, so such a wait carries nothing.
                    pendingWait = leg.optInt("duration");
                }
            }
            journey.put("leg_list", keptLegs);
            JSONObject routeJson = new JSONObject();
            routeJson.put("journey", journey);
            // Cluster codes are always written; poi ids only for endpoints that have a place.
            routeJson.put("fromcluster", from.code);
            routeJson.put("tocluster", to.code);
            Place fromPlace = from.direction;
            if (fromPlace != null) {
                routeJson.put("from_poi_id", fromPlace.getId());
            }
            Place toPlace = to.direction;
            if (toPlace != null) {
                routeJson.put("to_poi_id", toPlace.getId());
            }
            routeJson.put("online", true);
            Logger.log("c", "online result = " + routeJson);
            routes.add(new Route(routeJson));
            index++;
        }
        // An empty results array still posts, as an empty list.
        SharedState holder = fetcher.resultHolder;
        Logger.log("b", "online routing success with [" + routes.size() + "] results");
        ((RoutingViewModel) holder.secondary).getPoints().postValue(routes);
    }

    /**
     * Coordinates come from the graph's station for each cluster id. An endpoint's place
     * overrides them when present.
     */
    public final void fetchRoutes(FragmentActivity fragmentActivity, StationGraph stationGraph, Endpoint from, Endpoint to) {
        String fromLat;
        String fromLng;
        String toLat;
        String toLng;
        Place fromInfo = from.direction;
        if (fromInfo != null) {
            fromLat = String.valueOf(fromInfo.getLatitude());
            fromLng = String.valueOf(fromInfo.getLongitude());
        } else {
            // An endpoint without a place is located by its cluster code in the graph.
            Station fromStation = stationGraph.findStation(from.code);
            fromLat = String.valueOf(fromStation.latitude);
            fromLng = String.valueOf(fromStation.longitude);
        }
        Place toInfo = to.direction;
        if (toInfo != null) {
            toLat = String.valueOf(toInfo.getLatitude());
            toLng = String.valueOf(toInfo.getLongitude());
        } else {
            Station toStation = stationGraph.findStation(to.code);
            toLat = String.valueOf(toStation.latitude);
            toLng = String.valueOf(toStation.longitude);
        }
        // mode_param under settings in the graph's metadata picks the mode; SUBWAY is used when
        // settings or the key is absent.
        JSONObject settings = stationGraph.iconSet.metadata.optJSONObject("settings");
        String mode = settings == null ? "SUBWAY" : settings.optString("mode_param", "SUBWAY");
        String type = this.typeParam;
        String time = this.timeParam;
        String date = this.dateParam;
        // A new client is created on each call.
        OkHttpClient client = new OkHttpClient();
        // Recorded before the request is sent, so the response handling rebuilds routes against
        // these same endpoints and graph.
        this.fromEndpoint = from;
        this.toEndpoint = to;
        this.stationGraph = stationGraph;
        // Coordinates are joined as latitude,longitude text.
        String fromLatLng = fromLat + "," + fromLng;
        String toLatLng = toLat + "," + toLng;
        String url;
        // The scheduled template is only used when type, time and date are all set
        if (type != null && time != null && date != null && type.length() != 0 && time.length() != 0 && date.length() != 0) {
            // String.replace swaps every occurrence of each placeholder.
            url = TranslationHolder.getScheduledRouteTemplate(fragmentActivity).replace("{fromLatLng}", fromLatLng).replace("{toLatLng}", toLatLng).replace("{type}", type).replace("{time}", time).replace("{date}", date).replace("{mode}", mode);
        } else {
            url = TranslationHolder.getRouteTemplate(fragmentActivity).replace("{fromLatLng}", fromLatLng).replace("{toLatLng}", toLatLng).replace("{mode}", mode);
        }
        // Cluster ids are sent only for endpoints placed by station coordinates, that is, those
        // without a place.
        if (fromInfo == null) {
            Logger.log("b", "append start cluster id");
            // Appended after the template is filled; a from endpoint with code X adds &ocid=X to
            // the end.
            url = url + "&ocid=" + from.code;
        }
        if (toInfo == null) {
            Logger.log("b", "append end cluster id");
            url = url + "&dcid=" + to.code;
        }
        Logger.log("b", "JP url = " + url);
        // The request carries the app's user agent and the tag online_single_mode. It is enqueued
        // through Firebase Performance's OkHttp wrapper, so it runs asynchronously and its answer
        // goes to responseCallback.
        FirebasePerfOkHttpClient.enqueue(client.newCall(new Request.Builder().url(url).header("User-Agent", ScreenUtils.getUserAgent(fragmentActivity)).tag("online_single_mode").build()), responseCallback);
    }
}
