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

/**
 * Requests journeys for one origin and destination and turns the JSON reply into Route objects,
 * which are posted to the RoutingViewModel in resultHolder. fetchRoutes stores the endpoints and
 * graph that notifySuccess reads back, so it must run before any reply is handled.
 */
public final class OnlineRouteFetcher {
    public SharedState resultHolder;
    public Endpoint fromEndpoint;
    public Endpoint toEndpoint;
    public StationGraph stationGraph;
    public String typeParam;
    public String timeParam;
    public String dateParam;
    public final ObjectWrapper responseCallback = new ObjectWrapper(this, 16);

    /**
     * With no resultHolder the failure is only logged. Otherwise the points are cleared to an
     * empty list and the route result to null before the UI is told, so no earlier result stays on
     * screen.
     */
    public static void notifyFailed(final OnlineRouteFetcher onlineRouteFetcher, final String s) {
        Logger.log("b", "notifyFailed [" + s + "]");
        final SharedState resultHolder = onlineRouteFetcher.resultHolder;
        if (resultHolder == null) {
            return;
        }
        Logger.log("b", "online routing failed with message [" + s + "]");
        final Refreshable refreshable = (Refreshable) resultHolder.primary;
        final RoutingViewModel routingViewModel = (RoutingViewModel) resultHolder.secondary;
        routingViewModel.getPoints().postValue(new ArrayList<>());
        routingViewModel.getRouteResult().postValue(null);
        // Every kind runs the same failure task. The task is skipped when the fragment has no
        // activity, since there is then no UI thread to post it to.
        switch (refreshable.kind) {
            case 0: {
                RouteResultsFragment fragment = refreshable.fragment;
                Logger.log("P", "online failed");
                Logger.log("P", "showOnlineFailure");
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
     * Each result becomes one Route wrapping "journey", "fromcluster", "tocluster", the optional
     * POI ids and "online": true. A JSONException, such as a leg without an integer "duration",
     * aborts the whole batch and nothing is posted. An empty array posts an empty list.
     */
    public static void notifySuccess(OnlineRouteFetcher fetcher, JSONArray results) throws JSONException {
        Logger.log("b", "notifySuccess [" + results.toString() + "]");
        if (fetcher.resultHolder == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int index = 0;
        while (index < results.length()) {
            JSONObject jSONObject = results.getJSONObject(index);
            StationGraph graph = fetcher.stationGraph;
            Endpoint from = fetcher.fromEndpoint;
            Endpoint to = fetcher.toEndpoint;
            String string2 = jSONObject.toString();
            Object object = Route.dateFormat;
            // Working on a reparsed copy keeps the has_wait and intermediate_stops_plus edits
            // below out of the caller's array.
            JSONObject jSONObject6 = new JSONObject(string2);
            JSONObject jSONObject7 = new JSONObject();
            try {
                // This block only logs the current GMT time; any failure in it is printed and
                // ignored.
                DateFormat timeInstance = DateFormat.getTimeInstance();
                timeInstance.setTimeZone(new SimpleTimeZone(0, "GMT"));
                Logger.log("c", "analytics date is [" + timeInstance.format(Calendar.getInstance().getTime()) + "]");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            JSONArray jSONArray = jSONObject6.getJSONArray("leg_list");
            int i2 = 0;
            // Leg durations are in milliseconds. The sum becomes whole minutes by dividing by 60
            // and then by 1000, so 150000 gives 2.
            for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                i2 = i2 + jSONArray.getJSONObject(i3).getInt("duration");
            }
            jSONObject7.put("duration_travelling", (i2 / 60) / 1000);
            // With no legs, neither "duration_mins" nor "duration" is written to the journey.
            if (jSONArray.length() > 0) {
                try {
                    JSONObject jSONObject3 = jSONArray.getJSONObject(0).getJSONObject("start");
                    JSONObject jSONObject4 = jSONArray.getJSONObject(jSONArray.length() - 1).getJSONObject("end");
                    String optString9 = "";
                    // "time_timezone" is preferred, and "time" is used only when it is absent. If
                    // neither exists, the empty string fails to parse and the catch falls back to
                    // the summed leg durations.
                    String optString10 = jSONObject3.optString("time_timezone");
                    if (!jSONObject3.has("time_timezone") && jSONObject3.has("time")) {
                        optString10 = jSONObject3.optString("time");
                    }
                    String optString11 = jSONObject4.optString("time_timezone");
                    if (jSONObject4.has("time_timezone") || !jSONObject4.has("time")) {
                        optString9 = optString11;
                    } else {
                        optString9 = jSONObject4.optString("time");
                    }
                    Date parse = Route.dateFormat.parse(optString10);
                    Date parse2 = Route.dateFormat.parse(optString9);
                    // These are the minutes from first departure to last arrival, truncated and
                    // unsigned. For example, 90000 ms gives 1, and 45000 ms gives 0, which is
                    // raised to 1 below. 30000 ms or less stays 0.
                    long abs = Math.abs(parse2.getTime() - parse.getTime()) / 60000;
                    Logger.log("c", "Leg duration is " + (parse2.getTime() - parse.getTime()));
                    // Journeys between 30 seconds and a minute count as one minute
                    if (parse2.getTime() - parse.getTime() > 30000 && parse2.getTime() - parse.getTime() < 60000) {
                        abs = 1;
                    }
                    jSONObject7.put("duration_mins", abs);
                    jSONObject7.put("duration", Math.abs(parse2.getTime() - parse.getTime()));
                } catch (Exception e4) {
                    e4.printStackTrace();
                    // The fallback uses the summed leg durations: 150000 ms gives 2 minutes and a
                    // duration of 150000.
                    jSONObject7.put("duration_mins", i2 / 60000);
                    jSONObject7.put("duration", i2);
                }
            }
            JSONArray jSONArray2 = new JSONArray();
            int i4 = 0;
            // WAIT legs are dropped from the output. Their duration is held in i4 and stamped on
            // the next leg in whole minutes. A 0 ms wait carries nothing, and a WAIT that is the
            // last leg has no leg to land on.
            for (int i5 = 0; i5 < jSONArray.length(); i5++) {
                JSONObject jSONObject8 = jSONArray.getJSONObject(i5);
                // A skipped wait leg is carried over onto the following leg
                if (i4 != 0) {
                    Logger.log("c", "adding a wait [" + i4 + "] to next leg");
                    jSONObject8.put("has_wait", true);
                    jSONObject8.put("internal_wait_time", i4 / 60000);
                    i4 = 0;
                }
                String optString12 = jSONArray.getJSONObject(i5).optString("mode");
                if (!optString12.equals("WAIT")) {
                    // WALK legs are kept as they are, with no stop processing.
                    if (!optString12.equals("WALK")) {
                        JSONArray optJSONArray = jSONObject8.optJSONArray("intermediate_stops");
                        // "intermediate_stops_plus" wins over "intermediate_stops" when present,
                        // and it is later overwritten by the rebuilt list.
                        JSONArray optJSONArray2 = jSONObject8.optJSONArray("intermediate_stops_plus");
                        if (optJSONArray2 != null) {
                            optJSONArray = optJSONArray2;
                        }
                        JSONArray jSONArray3 = new JSONArray();
                        if (optJSONArray != null) {
                            Logger.log("c", "intermediate stop processing start [" + optJSONArray + "]");
                            for (int i6 = 0; i6 < optJSONArray.length(); i6++) {
                                JSONObject optJSONObject = optJSONArray.optJSONObject(i6);
                                // optString gives "" for a missing key, so null here only means
                                // the entry is not an object. Such entries are skipped.
                                String optString13 = optJSONObject != null ? optJSONObject.optString("code") : null;
                                if (optString13 != null) {
                                    String optString14 = null;
                                    // Each stop is linked to the one before it: the leg start for
                                    // the first stop, otherwise the previous entry.
                                    // appendIntermediateStops always takes the later code first
                                    // and the earlier code second.
                                    if (i6 == 0) {
                                        JSONObject optJSONObject2 = jSONObject8.optJSONObject("start");
                                        if (optJSONObject2 != null) {
                                            optString14 = optJSONObject2.optString("code");
                                        }
                                    } else {
                                        JSONObject optJSONObject3 = optJSONArray.optJSONObject(i6 - 1);
                                        if (optJSONObject3 != null) {
                                            optString14 = optJSONObject3.optString("code");
                                        }
                                    }
                                    Logger.log("c", "intermediate stop current[" + optString13 + "] prev[" + optString14 + "]");
                                    // If the predecessor object is missing, neither the link nor
                                    // the stop itself is appended.
                                    if (optString14 != null) {
                                        MapBundleHelper.appendIntermediateStops(graph, jSONArray3, optString13, optString14);
                                        jSONArray3.put(optJSONObject);
                                    }
                                    // After the last stop, a link from it to the leg end closes
                                    // the chain.
                                    if (i6 == optJSONArray.length() - 1) {
                                        JSONObject optJSONObject4 = jSONObject8.optJSONObject("end");
                                        String optString15 = optJSONObject4 != null ? optJSONObject4.optString("code") : null;
                                        if (optString15 != null) {
                                            Logger.log("c", "intermediate stop final link to end[" + optString15 + "] current[" + optString13 + "]");
                                            MapBundleHelper.appendIntermediateStops(graph, jSONArray3, optString15, optString13);
                                        }
                                    }
                                }
                            }
                        } else {
                            JSONObject optJSONObject5 = jSONObject8.optJSONObject("start");
                            String optString16 = optJSONObject5 != null ? optJSONObject5.optString("code") : null;
                            JSONObject optJSONObject6 = jSONObject8.optJSONObject("end");
                            String optString17 = optJSONObject6 != null ? optJSONObject6.optString("code") : null;
                            // Both codes are needed to look for the link between them.
                            if (optString17 != null && optString16 != null) {
                                Logger.log("c", "intermediate stop no intermediates but try to find a link between end[" + optString17 + "] start[" + optString16 + "]");
                                MapBundleHelper.appendIntermediateStops(graph, jSONArray3, optString17, optString16);
                            }
                        }
                        // Writing the rebuilt chain back onto the leg replaces whatever list the
                        // server sent.
                        jSONObject8.put("intermediate_stops_plus", jSONArray3);
                        Logger.log("c", "intermediate stop processing complete");
                    }
                    jSONArray2.put(jSONObject8);
                } else {
                    Logger.log("c", "skipping a wait leg");
                    i4 = jSONObject8.optInt("duration");
                }
            }
            jSONObject7.put("leg_list", jSONArray2);
            JSONObject jSONObject9 = new JSONObject();
            jSONObject9.put("journey", jSONObject7);
            jSONObject9.put("fromcluster", from.code);
            jSONObject9.put("tocluster", to.code);
            Place optPoiInfo = from.direction;
            if (optPoiInfo != null) {
                jSONObject9.put("from_poi_id", optPoiInfo.getId());
            }
            Place directionInfo = to.direction;
            if (directionInfo != null) {
                jSONObject9.put("to_poi_id", directionInfo.getId());
            }
            jSONObject9.put("online", true);
            Logger.log("c", "online result = " + jSONObject9);
            arrayList.add(new Route(jSONObject9));
            index++;
        }
        SharedState holder = fetcher.resultHolder;
        // Success and failure both post to getPoints, so whichever outcome comes last replaces the
        // list.
        Logger.log("b", "online routing success with [" + arrayList.size() + "] results");
        ((RoutingViewModel) holder.secondary).getPoints().postValue(arrayList);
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
        // The mode falls back to "SUBWAY" when the graph settings have no "mode_param".
        JSONObject settings = stationGraph.iconSet.metadata.optJSONObject("settings");
        String optString = settings == null ? "SUBWAY" : settings.optString("mode_param", "SUBWAY");
        String type = this.typeParam;
        String time = this.timeParam;
        String date = this.dateParam;
        OkHttpClient client = new OkHttpClient();
        // These are stored before the call is enqueued, so the response callback reads the
        // endpoints and graph of this request.
        this.fromEndpoint = from;
        this.toEndpoint = to;
        this.stationGraph = stationGraph;
        String fromLatLng = fromLat + "," + fromLng;
        String toLatLng = toLat + "," + toLng;
        String url;
        // The scheduled template is only used when type, time and date are all set
        if (type != null && time != null && date != null && type.length() != 0 && time.length() != 0 && date.length() != 0) {
            url = TranslationHolder.getScheduledRouteTemplate(fragmentActivity).replace("{fromLatLng}", fromLatLng).replace("{toLatLng}", toLatLng).replace("{type}", type).replace("{time}", time).replace("{date}", date).replace("{mode}", optString);
        } else {
            url = TranslationHolder.getRouteTemplate(fragmentActivity).replace("{fromLatLng}", fromLatLng).replace("{toLatLng}", toLatLng).replace("{mode}", optString);
        }
        // Cluster ids are sent only for endpoints placed by station coordinates, that is, those
        // without a place.
        if (fromInfo == null) {
            Logger.log("b", "append start cluster id");
            url = url + "&ocid=" + from.code;
        }
        if (toInfo == null) {
            Logger.log("b", "append end cluster id");
            url = url + "&dcid=" + to.code;
        }
        Logger.log("b", "JP url = " + url);
        // A new OkHttpClient is built for each call. The reply goes to responseCallback, and the
        // request carries the "online_single_mode" tag.
        FirebasePerfOkHttpClient.enqueue(client.newCall(new Request.Builder().url(url).header("User-Agent", ScreenUtils.getUserAgent(fragmentActivity)).tag("online_single_mode").build()), responseCallback);
    }
}
