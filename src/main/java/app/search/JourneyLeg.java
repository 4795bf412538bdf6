/*
 * Wraps one JSON leg object and reads every field through the opt getters, so a missing key yields
 * an empty string, zero or an empty point rather than an exception. A leg counts as a walk when
 * either its mode or its service code is "WALK", and hasServiceLeg is true exactly when
 * hasWalkingLeg is false. Station names prefer the graph's name for the point's code over the name
 * the leg carries. Times are parsed with Route's shared format and printed in 24-hour or 12-hour
 * form, following the device setting; an absent or unparsable time gives an empty string.
 */
package app.search;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.jobs.Station;
import app.jobs.StationGraph;

/**
 * One leg of a journey's "leg_list": "service_code", "service", "mode", "start"/"end" points
 * {name, code, geo_lat, geo_long, time}, "duration_mins", "intermediate_stops(_plus)".
 */
public final class JourneyLeg {
    public final JSONObject json;

    public JourneyLeg(JSONObject json) {
        this.json = json;
    }

    public boolean isWalking() {
        return hasWalkingLeg() && !hasServiceLeg();
    }

    public boolean hasWalkingLeg() {
        // Either field alone is enough: a leg whose mode is "WALK" but which has a service code is
        // still a walk.
        return "WALK".equals(json.optString("mode")) || "WALK".equals(getServiceId());
    }

    public boolean hasServiceLeg() {
        return !"WALK".equals(getServiceId()) && !"WALK".equals(json.optString("mode"));
    }

    public String getServiceId() {
        return json.optString("service_code");
    }

    public String getFromId() {
        return point("start").optString("code");
    }

    public String getToId() {
        return point("end").optString("code");
    }

    public String getStartStationId() {
        return getFromId();
    }

    /** Identifies the leg among the journey's legs: its service and both ends. */
    public String getKey() {
        // For example, service "V" from "A" to "B" gives "V:A:B"; missing fields leave empty
        // parts, such as "::".
        return getServiceId() + ":" + getFromId() + ":" + getToId();
    }

    public int getDurationMinutes() {
        // "duration_mins" wins; otherwise "duration" in milliseconds is divided down with integer
        // division, so 150000 gives 2. With neither key the result is 0.
        return json.optInt("duration_mins", json.optInt("duration") / 60000);
    }

    /** The codes of the stops between the leg's ends, or null when it has none. */
    public String[] getIntermediateStops() {
        // The "_plus" list is read first, and the plain list is used only when it is absent.
        JSONArray stops = json.optJSONArray("intermediate_stops_plus");
        if (stops == null) {
            stops = json.optJSONArray("intermediate_stops");
        }
        if (stops == null) {
            return null;
        }
        String[] codes = new String[stops.length()];
        for (int i = 0; i < codes.length; i++) {
            JSONObject stop = stops.optJSONObject(i);
            // Entries may be objects, which give their "code" (or "" when it is missing), or bare
            // strings.
            codes[i] = stop != null ? stop.optString("code") : stops.optString(i);
        }
        return codes;
    }

    public String getStartStationName(StationGraph graph) {
        return pointName("start", graph);
    }

    public String getEndStationName(StationGraph graph) {
        return pointName("end", graph);
    }

    public Date getDepartureDate() {
        return pointDate("start");
    }

    public Date getArrivalDate() {
        return pointDate("end");
    }

    public String getDepartureTime(Context context) {
        return formatTime(context, getDepartureDate());
    }

    public String getArrivalTime(Context context) {
        return formatTime(context, getArrivalDate());
    }

    private JSONObject point(String name) {
        JSONObject point = json.optJSONObject(name);
        // An absent point becomes an empty object, so the callers read "" instead of failing on
        // null.
        return point == null ? new JSONObject() : point;
    }

    /** The station's name in the graph, else the name the leg carries. */
    private String pointName(String name, StationGraph graph) {
        JSONObject point = point(name);
        Station station = graph == null ? null : graph.findStation(point.optString("code"));
        return station != null ? station.name : point.optString("name");
    }

    private Date pointDate(String name) {
        JSONObject point = point(name);
        // Once the "time_timezone" key exists it is used even when blank; a blank value then leads
        // to null below.
        String time = point.has("time_timezone") ? point.optString("time_timezone") : point.optString("time");
        try {
            // An empty time, or text that does not fit the planner's format, gives null.
            return time.length() == 0 ? null : Route.dateFormat.parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    private static String formatTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return (DateFormat.is24HourFormat(context) ? Route.TIME_FORMAT_24H : Route.TIME_FORMAT_12H).format(date);
    }
}
