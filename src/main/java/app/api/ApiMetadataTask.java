package app.api;

import app.map.MapJsBridge;
import app.map.SvgLog;

/**
 * Records the map page's API metadata (the names of the calls it reports) in the map script log.
 */
public final class ApiMetadataTask implements Runnable {
    public final MapJsBridge bridge;
    public final String first;
    public final String second;
    public final int kind;

    public ApiMetadataTask(MapJsBridge bridge, String first, String second, int kind) {
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        SvgLog.logScript("api metadata [" + first + "] [" + second + "] webview[" + bridge.mapView.getCurrentWebViewPackageInfo() + "]");
    }
}
