package com.melvovio.isubway.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

/**
 * Follows the camera's zoom band. When the band changes, lines are widened (NEAR) or narrowed,
 * as drawLeg sizes them, and station icons are redrawn at the band's size.
 */
public final class CameraListener implements GoogleMap.OnCameraMoveListener {
    public final RouteMapFragment map;
    public final GoogleMap googleMap;

    public CameraListener(RouteMapFragment routeMapFragment, GoogleMap googleMap) {
        this.map = routeMapFragment;
        this.googleMap = googleMap;
    }

    @Override
    public final void onCameraMove() {
        float zoom = googleMap.getCameraPosition().zoom;
        RouteMapFragment.ZoomLevel band = RouteMapFragment.ZoomLevel.NEAR;
        for (RouteMapFragment.ZoomLevel level : RouteMapFragment.ZoomLevel.values()) {
            if (zoom < level.max) {
                band = level;
                break;
            }
        }
        if (band == map.zoomLevel) {
            return;
        }
        map.zoomLevel = band;
        for (Polyline polyline : map.polylines) {
            polyline.setWidth(band == RouteMapFragment.ZoomLevel.NEAR ? 26 : 20);
        }
        map.markers.forEach(marker -> {
            if (map.getContext() != null) {
                new MarkerUpdater(map, marker, RouteMapFragment.getMarkerJson(marker), 7).run();
            }
        });
    }
}
