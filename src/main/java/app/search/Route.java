package app.search;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One journey as the route screens read it: {"journey": {"leg_list", "duration_mins", ...},
 * "fromcluster", "tocluster", "online"}. Offline journeys come from RouteBuilder, online ones from
 * OnlineRouteFetcher.
 */
public final class Route {
    /** The journey planner's clock times, e.g. "2026-12-15T14:05:00". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat TIME_FORMAT_24H = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat TIME_FORMAT_12H = new SimpleDateFormat("h:mm a", Locale.US);

    public final JSONObject jsonData;

    public Route(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public JSONArray getLegs() {
        JSONObject journey = jsonData.optJSONObject("journey");
        return journey == null ? null : journey.optJSONArray("leg_list");
    }

    /** A journey with at least one leg. */
    public boolean isValid() {
        JSONArray legs = getLegs();
        return legs != null && legs.length() > 0;
    }

    public int legCount() {
        JSONArray legs = getLegs();
        return legs == null ? 0 : legs.length();
    }

    public JourneyLeg getLeg(int index) {
        return new JourneyLeg(getLegs().optJSONObject(index));
    }

    /** The journey holds a single route, so its primary leg is the first. */
    public int primaryIndex() {
        return 0;
    }

    public int durationMinutes() {
        return jsonData.optJSONObject("journey").optInt("duration_mins");
    }

    public String formatDepartureTime(Context context) {
        return isValid() ? getLeg(0).getDepartureTime(context) : "";
    }

    public String formatArrivalTime(Context context) {
        return isValid() ? getLeg(legCount() - 1).getArrivalTime(context) : "";
    }
}
