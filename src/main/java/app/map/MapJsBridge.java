/*
 * Receives calls from the map page's JavaScript running in a WebView and turns them into work for
 * the native map. WebView runs methods marked JavascriptInterface on its own bridge thread.
 * jsonHandler therefore parses each message of the form {"event": ..., "data": {...}}, picks a
 * branch by the event name, and posts a task to the main looper for the UI work. A few branches
 * also write straight to mapView before posting. The trace:start and trace:stop events open and
 * close performance traces kept in the MapFragment's traces under the trace name, so a stop only
 * finds a trace that was started under the same name.
 */
package app.map;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.firebase.perf.metrics.Trace;
import com.melvovio.isubway.map.MapFragment;
import com.melvovio.isubway.svg.MelvovioMapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiMetadataTask;
import app.common.MapRunnable;
import app.subscription.Logger;
import app.perf.Performance;
import app.task.TaskDispatcher;

public final class MapJsBridge {

    /**
     * Must be set before the page calls showToast or jsonHandler, both of which dereference it.
     */
    public MelvovioMapView mapView;

    @JavascriptInterface
    public void showLog(String message) {
        SvgLog.logScript("logged[" + message + "]");
    }

    @JavascriptInterface
    public void showToast(String message) {
        // The toast is built inside mapView.post so that it is shown from the UI thread.
        mapView.post(() -> Toast.makeText(mapView.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Answer of the page's getNearestStation call (the locate button with no ends): handled like
     * "station:nearest", then the map switches to the street map.
     */
    @JavascriptInterface
    public void onGetNearestStationForMapSwitch(String timestamp, String distance, String itemId) {
        // Both runnables go in order onto the same main-thread queue. The nearest-station handling
        // therefore runs before the switch to the street map; it uses the same MapDownloadListener
        // mode 1 as station:nearest.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new MapDownloadListener(this, itemId, 1));
        main.post(() -> core.AppHolder.Instance.navigator.showGeoMap());
    }

    @JavascriptInterface
    public void jsonHandler(String jsonString) throws JSONException {
        SvgLog.debug("g", "receiveJson [" + jsonString + "]");
        if (null != jsonString) {
            JSONObject root;
            try {
                root = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                root = null;
            }
            if (root != null) {
                // optString gives an empty string when "event" is absent, which lands in the
                // default branch as an unknown event.
                String eventGroup = root.optString("event");
                // Null when the message has no data object; the branches that read from data
                // require one.
                JSONObject data = root.optJSONObject("data");
                SvgLog.logScript("event received [" + eventGroup + "]");
                switch (eventGroup) {
                    case "initialised": {
                        // A missing width or height reads as 0.
                        int mapWidth = data.optInt("width");
                        int mapHeight = data.optInt("height");
                        mapView.mapWidth = mapWidth;
                        mapView.mapHeight = mapHeight;
                        // WebView calls belong on the UI thread, not the bridge's thread.
                        mapView.post(() -> mapView.enableShowBackground(false));

                        // Order is left, top, right, bottom; without a "bounds" entry all four
                        // stay 0.
                        int[] bounds = new int[4];
                        if (data.has("bounds")) {
                            JSONObject jsonBounds = data.optJSONObject("bounds");
                            bounds[0] = jsonBounds.optInt("left");
                            bounds[1] = jsonBounds.optInt("top");
                            bounds[2] = jsonBounds.optInt("right");
                            bounds[3] = jsonBounds.optInt("bottom");
                        }

                        SvgLog.logScript("init mapWidth[" + data.optInt("width") + "] mapHeight[" + data.optInt("height") + "]");

                        Handler init = new Handler(Looper.getMainLooper());
                        // MapRunnable mode 4 receives the bounds array, and by the time it runs
                        // the map size is already stored on mapView.
                        MapRunnable initTask = new MapRunnable(4, this, bounds);
                        init.post(initTask);
                        break;
                    }
                    // Same payload as station:tap; the only difference is the final argument
                    // passed to StationTapTask, 1 here instead of 0. The coords object must be
                    // present.
                    case "station:locate": {
                        String code = data.optString("code");
                        JSONObject coords = data.optJSONObject("coords");
                        int x = coords.optInt("x");
                        int y = coords.optInt("y");
                        String mappings2 = data.optString("alignment");

                        SvgLog.logScript(new StringBuilder("locate code[").append(code).append("] [").append(x).append("][")
                                .append(y).append("]").toString());
                        Handler locate = new Handler(Looper.getMainLooper());
                        StationTapTask locateTask = new StationTapTask(this, code, x, y, mappings2, 1);
                        locate.post(locateTask);
                        break;
                    }
                    case "station:tap": {
                        String code = data.optString("code");
                        JSONObject coords = data.optJSONObject("coords");
                        int x = coords.optInt("x");
                        int y = coords.optInt("y");
                        String mappings2 = data.optString("alignment");

                        SvgLog.logScript("station tap x[" + x + "] y[" + y + "]");
                        Handler stationTap = new Handler(Looper.getMainLooper());
                        StationTapTask stationTapTask = new StationTapTask(this, code, x, y, mappings2, 0);
                        stationTap.post(stationTapTask);
                        break;
                    }
                    case "station:nearest": {
                        String code = data.optString("code");

                        Handler routeShown = new Handler(Looper.getMainLooper());
                        // The station code goes to MapDownloadListener mode 1, the same task
                        // onGetNearestStationForMapSwitch posts.
                        MapDownloadListener nearestTask = new MapDownloadListener(this, code, 1);
                        routeShown.post(nearestTask);
                        break;
                    }
                    case "station:cleared": {
                        // The "type" value is passed where station:nearest passes a station code,
                        // with MapDownloadListener mode 0.
                        String code = data.optString("type");
                        SvgLog.logScript("station clear type[" + code + "]");

                        Handler stationClearTask = new Handler(Looper.getMainLooper());
                        MapDownloadListener clearTask = new MapDownloadListener(this, code, 0);
                        stationClearTask.post(clearTask);
                        break;
                    }
                    case "map:showLeg": {
                        JSONObject bounds = data.optJSONObject("bounds");
                        // A missing leg index reads as 0; bounds may be null and is passed on as
                        // is.
                        int leg = data.optInt("leg");
                        SvgLog.logScript("showLeg legIndex[" + leg + "]");

                        Handler showLegHam = new Handler(Looper.getMainLooper());
                        ActionRunnable showLegTask = new ActionRunnable(this, leg, bounds);
                        showLegHam.post(showLegTask);
                        break;
                    }
                    case "map:showRoute": {
                        JSONObject bounds = data.optJSONObject("bounds");
                        JSONArray clusters = data.optJSONArray("clusters");

                        SvgLog.logScript("showRoute bounds[" + bounds + "]");
                        SvgLog.logScript("showRoute clusters[" + clusters + "]");
                        SvgLog.debug("g", "clusters = " + clusters);

                        // Runs at once on the bridge thread, so the clusters are stored before the
                        // delayed task below, which starts at least 600 ms later.
                        mapView.setRouteInfo(clusters);

                        Handler over = new Handler(Looper.getMainLooper());
                        MapRunnable routeOverTask = new MapRunnable(5, this, bounds);
                        over.postDelayed(routeOverTask, 600);
                        break;
                    }
                    case "map:clear": {
                        SvgLog.logScript("mapclear");
                        Handler mapclear = new Handler(Looper.getMainLooper());
                        // map:clear reads no data; it only posts TaskDispatcher with mode 2.
                        TaskDispatcher mapclearTask = new TaskDispatcher(this, 2);
                        mapclear.post(mapclearTask);
                        break;
                    }
                    case "map:apimetadata": {
                        // calls must hold at least three entries. Index 0 is skipped, and the
                        // names of entries 1 and 2 become uid and accept. A missing name makes
                        // getString throw JSONException out of jsonHandler.
                        JSONArray calls = data.optJSONArray("calls");
                        JSONObject call = calls.optJSONObject(1);
                        String uid = call.getString("name");
                        JSONObject call2 = calls.optJSONObject(2);
                        String accept = call2.getString("name");
                        SvgLog.logScript(uid);
                        Handler apimetadata = new Handler(Looper.getMainLooper());
                        ApiMetadataTask metadataTask = new ApiMetadataTask(this, uid, accept, 1);
                        apimetadata.post(metadataTask);
                        break;
                    }
                    case "trace:start": {
                        String tag = data.optString("traceName");
                        showLog("start trace [" + tag + "]");
                        // Every data field except the trace name becomes a trace attribute.
                        BaseBundle params = traceAttributes(data);
                        MapActionListener handler = mapView.getActionListener();
                        // Without an action listener the event is dropped and no trace is created.
                        if (handler != null) {
                            // An explicit collection setting wins over the app-wide default
                            Boolean forced = Performance.getInstance().collectionEnabled;
                            if (forced != null ? forced.booleanValue() : Performance.isDataCollectionEnabled()) {
                                // Attributes are applied before start. The listener is cast to
                                // MapFragment, and the trace is kept in its traces under the tag
                                // so that trace:stop can find it.
                                Trace trace = Trace.create(tag);
                                for (String key : params.keySet()) {
                                    trace.putAttribute(key, params.getString(key));
                                }
                                trace.start();
                                ((MapFragment) handler).traces.put(tag, trace);
                                Logger.debug("N", "onStartPerformanceTrace [" + tag + "] [" + params + "]");
                            } else {
                                Logger.debug("N", "onStartPerformanceTrace monitoring disabled");
                            }
                        }
                        break;
                    }
                    case "trace:stop": {
                        String tag = data.optString("traceName");
                        showLog("end trace [" + tag + "]");
                        BaseBundle params = traceAttributes(data);
                        MapActionListener handler = mapView.getActionListener();
                        if (handler != null) {
                            Boolean forced = Performance.getInstance().collectionEnabled;
                            if (forced != null ? forced.booleanValue() : Performance.isDataCollectionEnabled()) {
                                MapFragment fragment = (MapFragment) handler;
                                // Looked up by name. Attributes sent with the stop event are added
                                // before stopping, and the entry is then removed, so a repeated
                                // stop logs not found.
                                Trace trace = fragment.traces.get(tag);
                                if (trace != null) {
                                    for (String key : params.keySet()) {
                                        trace.putAttribute(key, params.getString(key));
                                    }
                                    trace.stop();
                                    fragment.traces.remove(tag);
                                    Logger.debug("N", "onStopPerformanceTrace [" + tag + "] [" + params + "]");
                                } else {
                                    Logger.debug("N", "onStopPerformanceTrace [" + tag + "] not found");
                                }
                            } else {
                                Logger.debug("N", "onStopPerformanceTrace monitoring disabled");
                            }
                        }
                        break;
                    }
                    // The payload of a debug event is ignored.
                    case "debug":
                        SvgLog.logScript("debug message");
                        break;
                    default:
                        // Unrecognized events are written to both logs and otherwise ignored.
                        SvgLog.error("g", "Unknown JS event [" + eventGroup + "] received");
                        SvgLog.logScript("Unknown JS event [" + eventGroup + "] received");
                        break;
                }
            }
        }
    }

    /** The event's string values (other than the trace name) as trace attributes. */
    private static BaseBundle traceAttributes(JSONObject data) {
        // Every key except traceName is copied as a string, because optString turns non-string
        // values into their text; for example, {"traceName":"load","count":3} yields count="3".
        android.os.Bundle attributes = new android.os.Bundle();
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("traceName")) {
                attributes.putString(key, data.optString(key));
            }
        }
        return attributes;
    }
}
