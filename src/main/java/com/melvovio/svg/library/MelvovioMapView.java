package com.melvovio.svg.library;

import map.MapActionListener;
import map.MapInteractionListener;
import map.ScreenPoint;

import route.RouteInfo;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import java.util.Objects;

/**
 * WebView that hosts the Melvovio JavaScript map. Map commands are sent as script strings through
 * evaluateJavascript.
 */
public class MelvovioMapView extends WebView {

    static {
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        int currentDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    private static final int STATION_COLOR = Color.parseColor("#FFA163");
    private static final int STATION_PILL_COLOR = Color.parseColor("#5CE48F");
    private static final int SIMPLE_STATION_COLOR = Color.parseColor("#FF6767");
    private static final int TRANSFER_STATION_COLOR = Color.parseColor("#006A64");
    
    @Override
    public final void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    private float getScaleFactorForMarker() {
        return 0.4f;
    }

    public void setRouteInfo(RouteInfo routeInfo) {
    }

    public RouteInfo getRouteInfo() {
        return null;
    }

    public void setActionListener(MapActionListener listener) {
    }

    public MapActionListener getActionListener() {
        return null;
    }

    public void setInteractionListener(MapInteractionListener listener) {
    }

    public void setThemePrimaryColor(@ColorInt int color) {
        throw null;
    }

    public void setDarkmode(boolean enabled) {
        // The boolean is concatenated as text, for example Melvovio.Map.setDarkmode(true).
        String jsScript = "javascript:Melvovio.Map.setDarkmode(" + enabled + ")";
        evaluateJavascript(jsScript, null);
    }

    private void getApiMetadata() {
        // The result arrives later through window.MapView.onGetApiMetadata, not through the
        // ValueCallback, which is null.
        String jsScript = "javascript:Melvovio.Map.getAPIMetaData(function(timestamp, features) { window.MapView.onGetApiMetadata(timestamp, features); })";
        evaluateJavascript(jsScript, null);
    }


    /**
     * Converts the viewport centre from scrolled pixels to unscaled content coordinates. Example:
     * scroll (200, 100) in a 1080x1920 view at scale 2 gives ((200+540)/2, (100+960)/2) = (370,
     * 530). The halves use integer division, so a width of 1081 gives 540.
     */
    private ScreenPoint getCenterPoint() {
        float horizontalScroll = getScrollX();
        float verticalScroll = getScrollY();

        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;

        float centerX = horizontalScroll + halfWidth;
        float centerY = verticalScroll + halfHeight;

        float scale = getScale();

        float x = centerX / scale;
        float y = centerY / scale;

        ScreenPoint point = new ScreenPoint();
        point.x = x;
        point.y = y;

        return point;
    }

    public void getNearestStation() {
        ScreenPoint centerPoint = getCenterPoint();
        if (centerPoint == null) {
            return;
        }

        // Coordinates are truncated to int. The answer comes back through
        // onGetNearestStationForMapSwitch.
        String jsScript = "javascript:Melvovio.Map.getNearestStation(" + (int) centerPoint.x + ", " + (int) centerPoint.y +
                ", function(timestamp, distance, itemId){   window.MapView.onGetNearestStationForMapSwitch(timestamp, distance, itemId);" +
                "})";
        evaluateJavascript(jsScript, null);
    }

    @Keep
    public void setScaleOfView(float scale) {
        // zoomBy is relative, so the target scale is divided by the current one. For example, a
        // target of 3 at a current scale of 1.5 zooms by 2.
        float actualScale = getScale();
        float relativeZoomLevel = scale / actualScale;
        zoomBy(relativeZoomLevel);
    }

    public float getMapZoomLevel() {
        return getScale();
    }

    /**
     * Returns "package[version]" for the active WebView provider, or "Unknown[user agent]" when
     * none is reported.
     */
    public String getCurrentWebViewPackageInfo() {

        String hint = "Unknown";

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
        throw null;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            throw null;
        }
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

    protected MelvovioMapView() {
        super(null);
    }
}
