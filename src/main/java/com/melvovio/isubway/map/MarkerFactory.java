package com.melvovio.isubway.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the street map's marker icons (station dots, station and place titles, the route's drawn
 * markers) and adds markers with their tags.
 */
public final class MarkerFactory {
    /** Station icons by interchange, state, colour and zoom band: the same icon is drawn once. */
    public HashMap<String, BitmapDescriptor> iconCache;

    /** Adds the marker and keeps it, with its JSON tag, in the fragment's marker list. */
    public static void addMarkerToMap(GoogleMap map, RouteMapFragment.ZoomLevel zoomLevel, List<Marker> markers,
                                      MarkerOptions options, JSONObject markerData) {
        Marker marker = map.addMarker(options);
        marker.setTag(markerData);
        markers.add(marker);
    }

    /**
     * A white dot ringed in the line's colour (black for interchanges or with no colour), larger
     * when near and when selected; a faded station is drawn at 30% opacity.
     */
    public BitmapDescriptor createStationIcon(Context context, boolean interchange, RouteMapFragment.SelectionState state,
                                              String colour, RouteMapFragment fragment) {
        String key = interchange + "/" + state + "/" + colour + "/" + fragment.zoomLevel;
        BitmapDescriptor icon = iconCache.get(key);
        if (icon == null) {
            float density = context.getResources().getDisplayMetrics().density;
            float radius = density * (fragment.zoomLevel == RouteMapFragment.ZoomLevel.NEAR ? 8 : 5)
                    * (state == RouteMapFragment.SelectionState.SELECTED ? 1.5f : 1);
            int size = (int) Math.ceil(radius * 2 + 2);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int alpha = state == RouteMapFragment.SelectionState.FADED ? 77 : 255;
            paint.setColor(interchange || colour == null || colour.isEmpty() ? Color.BLACK : Color.parseColor(colour));
            paint.setAlpha(alpha);
            canvas.drawCircle(size / 2f, size / 2f, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            canvas.drawCircle(size / 2f, size / 2f, radius * 0.6f, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            iconCache.put(key, icon);
        }
        return icon;
    }

    /** The text as a label; bold for a selected end. */
    public static BitmapDescriptor createTitleIcon(String text, boolean selected, RouteMapFragment fragment) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * fragment.getResources().getDisplayMetrics().scaledDensity);
        paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** The drawable resource drawn into a bitmap. */
    public static BitmapDescriptor getBitmapDescriptor(Activity activity, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(activity, resourceId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The label of a place reached from the station (cluster): a TITLE marker whose id is the
     * place's, so that tapping it clears only the end that carries this place.
     */
    public Pair<MarkerOptions, JSONObject> createPoiMarker(LatLng position, String title, String poiId, String cluster,
                                                           boolean selected, boolean routeSpecific, RouteMapFragment fragment) {
        MarkerOptions options = new MarkerOptions().position(position)
                .icon(createTitleIcon(title, selected, fragment)).anchor(0.5f, 0f).zIndex(3);
        JSONObject tag = new JSONObject();
        try {
            tag.put("id", poiId).put("cluster", cluster).put("type", RouteMapFragment.MarkerType.TITLE.markerIdentifier)
                    .put("title_text", title).put("routespecifictitle", routeSpecific);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(options, tag);
    }
}
