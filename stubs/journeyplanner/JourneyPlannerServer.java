// Replacement for the journey planner (the URL templates of app.map2.TranslationHolder): a small HTTP server on
// 127.0.0.1 that answers the app's GET with journeys computed on the shipped network: the ends come from the
// request's ocid/dcid station codes or else the stations nearest its coordinates, the path from the app's own
// NetworkRouter, and the clock times from the request's leave-at (stime) or arrive-by (etime) time and date, or
// from now. A change shows as a WAIT leg of the router's change time. Tests and the start run it.
package journeyplanner;

import app.jobs.NetworkRouter;
import app.jobs.RouteLeg;
import app.jobs.Station;
import app.jobs.StationGraph;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JourneyPlannerServer {
    /** The query of every request, as received. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final StationGraph graph;
    private final HttpServer server;

    public JourneyPlannerServer(int port, StationGraph graph) throws IOException {
        this.graph = graph;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/journeyplanner", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            requests.add(query);
            String reply;
            try {
                reply = answer(query).toString();
            } catch (Exception e) {
                reply = "{\"msptl_response\":{\"server_response\":{\"journey_list\":[{\"error_code\":2,\"error_msg\":\""
                        + e.getClass().getSimpleName() + "\"}]}}}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(Map<String, String> query) throws Exception {
        Station from = end(query.get("ocid"), query.get("from"));
        Station to = end(query.get("dcid"), query.get("to"));
        RouteLeg path = from == to ? null : new NetworkRouter(graph).getRoute(from.code, to.code);
        JSONArray journeys = new JSONArray();
        if (path == null) {
            journeys.put(new JSONObject().put("error_code", 1).put("error_msg", "no journey between the given places"));
        } else {
            Calendar clock = Calendar.getInstance();
            if (query.containsKey("time") && query.containsKey("date")) {
                clock.setTime(new SimpleDateFormat("d/M/yyyy HH:mm", Locale.US).parse(query.get("date") + " " + query.get("time")));
            }
            if ("etime".equals(query.get("timetype"))) {
                clock.add(Calendar.MINUTE, -path.cost);
            }
            journeys.put(new JSONObject().put("leg_list", legs(path, clock)));
        }
        return new JSONObject().put("msptl_response", new JSONObject().put("server_response", new JSONObject().put("journey_list", journeys)));
    }

    /** The station of the given code, else the one nearest to "lat,lng". */
    private Station end(String code, String latLng) {
        if (code != null && graph.findStation(code) != null) {
            return graph.findStation(code);
        }
        String[] parts = latLng.split(",");
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        Station nearest = null;
        for (Station station : graph.stations) {
            if (nearest == null || distance(station, lat, lng) < distance(nearest, lat, lng)) {
                nearest = station;
            }
        }
        return nearest;
    }

    private static double distance(Station station, double lat, double lng) {
        return Math.hypot(station.latitude - lat, station.longitude - lng);
    }

    /** One leg per run of the same service and direction along the router's chain, a WAIT leg at each change. */
    private JSONArray legs(RouteLeg origin, Calendar clock) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        JSONArray legs = new JSONArray();
        RouteLeg start = origin;
        while (start.previousLeg != null) {
            RouteLeg end = start;
            JSONArray stops = new JSONArray();
            int minutes = 0;
            while (end.previousLeg != null && end.platform.service == start.platform.service
                    && end.platform.direction == start.platform.direction) {
                if (end != start) {
                    stops.put(point(end.platform.station, null));
                }
                minutes += end.via.duration;
                end = end.previousLeg;
            }
            JSONObject leg = new JSONObject().put("mode", "SUBWAY").put("service_code", start.platform.service.name)
                    .put("service", start.platform.service.json).put("headsign", end.platform.station.name)
                    .put("duration", minutes * 60000).put("intermediate_stops", stops)
                    .put("start", point(start.platform.station, format.format(clock.getTime())));
            clock.add(Calendar.MINUTE, minutes);
            legs.put(leg.put("end", point(end.platform.station, format.format(clock.getTime()))));
            int change = start.cost - end.cost - minutes;
            if (end.previousLeg != null && change > 0) {
                JSONObject wait = new JSONObject().put("mode", "WAIT").put("duration", change * 60000)
                        .put("start", point(end.platform.station, format.format(clock.getTime())));
                clock.add(Calendar.MINUTE, change);
                legs.put(wait.put("end", point(end.platform.station, format.format(clock.getTime()))));
            }
            start = end;
        }
        return legs;
    }

    private static JSONObject point(Station station, String time) throws Exception {
        JSONObject point = new JSONObject().put("code", station.code).put("name", station.name)
                .put("geo_lat", station.latitude).put("geo_long", station.longitude);
        return time == null ? point : point.put("time", time);
    }
}
