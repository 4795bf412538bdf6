/*
 * Hosts a JavaScript map page in a WebView and drives it by building script strings of the form
 * javascript:Melvovio.Map.<call>. Most commands go through callMap, which posts the script to the
 * UI thread; setDarkmode, getNearestStation and the private metadata call run evaluateJavascript
 * directly. loadMap starts an SvgHelper init task and runs an ActionRunnable on a single-thread
 * executor, and onMapLoadedFromFile keeps the JSON it receives in initData. Results from the page
 * come back through a MapJsBridge that the constructor registers as window.MapView, and scroll
 * changes are forwarded to the interaction listener.
 */
package com.melvovio.isubway.svg;

import app.map.MapActionListener;
import app.map.MapInteractionListener;
import app.map.MapJsBridge;
import app.map.MapLoadCallback;
import app.map.MapLoadListener;
import app.map.MarkerInfo;
import app.mapview.SvgHelper;
import app.task.ActionRunnable;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * WebView that hosts the Melvovio JavaScript map. Map commands are sent as script strings through
 * evaluateJavascript.
 */
public class MelvovioMapView extends WebView implements MapLoadListener {
    /** The page's scale when nothing else is set. */
    public static float DEFAULT_SCALE = 1.0f;
    /** The page's maximum zoom (its viewport maximum-scale). */
    public static final String MAX_SCALE = "10";

    public int mapWidth;
    public int mapHeight;
    /** The bundle's map document, handed to the page's init once the page has loaded. */
    public String initData;
    /**
     * This field starts at DEFAULT_SCALE and is separate from WebView's own getScale(), which
     * getMapZoomLevel and getCenterPoint read.
     */
    public float scale = DEFAULT_SCALE;
    private JSONArray routeInfo;
    private MapActionListener actionListener;
    private MapInteractionListener interactionListener;

    static {
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        int currentDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    private static final int STATION_COLOR = Color.parseColor("#FFA163");
    private static final int STATION_PILL_COLOR = Color.parseColor("#5CE48F");
    private static final int SIMPLE_STATION_COLOR = Color.parseColor("#FF6767");
    private static final int TRANSFER_STATION_COLOR = Color.parseColor("#006A64");
    
    /**
     * Being final, this override stops subclasses from changing how scripts are run; it only
     * delegates.
     */
    @Override
    public final void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    private float getScaleFactorForMarker() {
        return 0.4f;
    }

    public void setRouteInfo(JSONArray routeInfo) {
        this.routeInfo = routeInfo;
    }

    public JSONArray getRouteInfo() {
        return routeInfo;
    }

    public void setActionListener(MapActionListener listener) {
        actionListener = listener;
    }

    public MapActionListener getActionListener() {
        return actionListener;
    }

    public void setInteractionListener(MapInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Loads the page (svgwrapper.html with the bundle's script) and, in parallel, the bundle's map
     * document, which the page's init receives.
     */
    public void loadMap(MapLoadCallback callback) {
        // The view is passed inside a WeakReference, so the helper does not keep the view from
        // being garbage collected.
        new SvgHelper(new WeakReference<>(this), MAX_SCALE, null).postInitTask(getContext());
        // The load runs off the UI thread, and this view is passed in as the MapLoadListener.
        Executors.newSingleThreadExecutor().execute(new ActionRunnable(14, getContext(), this));
    }

    @Override
    public void onMapLoadedFromFile(String json) {
        initData = json;
    }

    private void callMap(String call) {
        // post() runs the script on the UI thread, so callMap and its callers may be used from any
        // thread; for example, locateStation("A1") runs
        // javascript:Melvovio.Map.locateStation("A1").
        post(() -> evaluateJavascript("javascript:Melvovio.Map." + call, null));
    }

    public void locateStation(String code) {
        // JSONObject.quote escapes quotes and backslashes and adds the surrounding double quotes,
        // so any code stays a single JS string literal.
        callMap("locateStation(" + JSONObject.quote(code) + ")");
    }

    public void showRoute(String routeJson) {
        // routeJson is inserted unquoted, so it must already be a valid JS expression such as a
        // JSON object or array.
        callMap("showRoute(" + routeJson + ")");
    }

    public void clearAllOverlays() {
        callMap("clearAllOverlays()");
    }

    public void clearInterchangeMarkers() {
        callMap("clearInterchangeMarkers()");
    }

    public void centreMap() {
        callMap("centreMap()");
    }

    public void stopAnyAnimations() {
        callMap("stopAnyAnimations()");
    }

    public void toggleDebug(boolean enabled) {
        // Java writes the boolean as true or false, which JS reads as a boolean literal.
        callMap("toggleDebug(" + enabled + ")");
    }

    /** The stops to pan along, in order, at the given scale. */
    public void panAlongClusters(List<JSONObject> stops, float panScale) {
        // The list is serialised as a JSON array and the float as Java text, e.g. panScale 2.0f
        // gives panAlongClusters([...], 2.0).
        callMap("panAlongClusters(" + new JSONArray(stops) + ", " + panScale + ")");
    }

    public void scaleToAnimated(float toScale, float x, float y) {
        // The default animation length is 300 ms.
        scaleToAnimated(toScale, x, y, 300);
    }

    public void scaleToAnimated(float toScale, float x, float y, int durationMillis) {
        callMap("scaleToAnimated(" + toScale + ", " + x + ", " + y + ", " + durationMillis + ")");
    }

    public void panToPoint(float x, float y) {
        callMap("panToPoint(" + x + ", " + y + ")");
    }

    public void addFromMarker(MarkerInfo marker) {
        // Without an icon, the page receives an empty image string.
        addFromMarker(marker, null);
    }

    public void addToMarker(MarkerInfo marker) {
        addToMarker(marker, null);
    }

    /** A null marker removes the from marker. */
    public void addFromMarker(MarkerInfo marker, Bitmap icon) {
        callMap(markerCall("from", marker, icon));
    }

    public void addToMarker(MarkerInfo marker, Bitmap icon) {
        // A null marker removes the to marker, the same way it removes the from marker.
        callMap(markerCall("to", marker, icon));
    }

    /**
     * A null marker gives removeMarker('from') or removeMarker('to'). Otherwise any icon is
     * PNG-encoded and Base64-encoded with NO_WRAP, so no line breaks fall inside the JS string,
     * and is sent as a data URI, or as "" when there is no icon. The fourth argument is true only
     * for LabelMode.ADD_TEXT, e.g. addMarker('to', "X1", "Title", false, "").
     */
    private static String markerCall(String type, MarkerInfo marker, Bitmap icon) {
        if (marker == null) {
            return "removeMarker('" + type + "')";
        }
        String image = "";
        if (icon != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
        return "addMarker('" + type + "', " + JSONObject.quote(marker.code) + ", " + JSONObject.quote(marker.title) + ", "
                + (marker.mode == app.map.LabelMode.ADD_TEXT) + ", " + JSONObject.quote(image) + ")";
    }

    /** Shows the plain background while the map is not drawn yet. */
    public void enableShowBackground(boolean show) {
        setBackgroundColor(show ? Color.WHITE : Color.TRANSPARENT);
    }

    public float getMapZoomAtDeviceDensity() {
        // Converts the WebView scale to density-independent terms, e.g. a scale of 3.0 at density
        // 2.0 gives 1.5.
        return getMapZoomLevel() / getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Every scroll change asks the listener to minimise the cards; with no listener set,
        // nothing happens.
        if (interactionListener != null) {
            interactionListener.scrollCardsToMinimise();
        }
    }

    public void setThemePrimaryColor(@ColorInt int color) {
        throw null;
    }

    public void setDarkmode(boolean enabled) {
        // The boolean is concatenated as text, for example Melvovio.Map.setDarkmode(true).
        String jsScript = "javascript:Melvovio.Map.setDarkmode(" + enabled + ")";
        // Unlike callMap, this runs evaluateJavascript without post(), so it must be called on the
        // UI thread.
        evaluateJavascript(jsScript, null);
    }

    private void getApiMetadata() {
        String jsScript = "javascript:Melvovio.Map.getAPIMetaData(function(timestamp, features) { window.MapView.onGetApiMetadata(timestamp, features); })";
        evaluateJavascript(jsScript, null);
    }


    /**
     * Converts the visible centre from scrolled view pixels to page coordinates by dividing by the
     * current scale. For example, scrollX 300 and width 1080 give 300 + 540 = 840, which is 420 at
     * scale 2. The halves use integer division, so an odd width drops the half pixel.
     */
    private PointF getCenterPoint() {
        float horizontalScroll = getScrollX();
        float verticalScroll = getScrollY();

        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;

        float centerX = horizontalScroll + halfWidth;
        float centerY = verticalScroll + halfHeight;

        float scale = getScale();

        float x = centerX / scale;
        float y = centerY / scale;

        return new PointF(x, y);
    }

    public void getNearestStation() {
        PointF centerPoint = getCenterPoint();
        if (centerPoint == null) {
            return;
        }

        // The coordinates are cut to ints, and the page returns its answer through the bridge's
        // onGetNearestStationForMapSwitch. This call also runs directly and so needs the UI
        // thread.
        String jsScript = "javascript:Melvovio.Map.getNearestStation(" + (int) centerPoint.x + ", " + (int) centerPoint.y +
                ", function(timestamp, distance, itemId){   window.MapView.onGetNearestStationForMapSwitch(timestamp, distance, itemId);" +
                "})";
        evaluateJavascript(jsScript, null);
    }

    @Keep
    public void setScaleOfView(float scale) {
        float actualScale = getScale();
        // zoomBy takes a relative factor, so the target is divided by the current scale, e.g.
        // target 2.0 at current 0.5 gives zoomBy(4.0).
        float relativeZoomLevel = scale / actualScale;
        zoomBy(relativeZoomLevel);
    }

    public float getMapZoomLevel() {
        return getScale();
    }

    public String getCurrentWebViewPackageInfo() {

        String hint = "Unknown";

        // WebView.getCurrentWebViewPackage() can return null. The result reads
        // packageName[versionName], or Unknown[user agent] when there is no package.
        PackageInfo info = getCurrentWebViewPackage();
        if(info != null) {
            hint = info.packageName + "[" + info.versionName + "]";
        } else {
            hint = hint + "["+ getSettings().getUserAgentString()+"]";
        }
        return hint;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //region Touch 

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Objects.toString(event);
        event.getAction();
        event.toString();
        
        return super.onTouchEvent(event);
    }
    //endregion

    public MelvovioMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be enabled for the page's Melvovio.Map calls and for the bridge to work
        // at all.
        getSettings().setJavaScriptEnabled(true);
        MapJsBridge bridge = new MapJsBridge();
        bridge.mapView = this;
        // The page calls the bridge as window.MapView; the client's mode 1 sends the map to the page's init.
        addJavascriptInterface(bridge, "MapView");
        setWebViewClient(new app.subscription.ConfigurableWebViewClient(this, 1));
    }
}
