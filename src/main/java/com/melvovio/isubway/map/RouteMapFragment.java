/*
 * Shows the transit network, a chosen route and points of interest on a Google MapView, and turns
 * taps on the map into edits of the shared route selection. onCreateView wires the views and
 * registers observers on two activity-scoped view models, then asks for the map. onMapReady styles
 * and limits the camera and draws the network, while showRoute and redrawNetworkRoutes clear or
 * restyle what is drawn and hand the drawing to background loaders. Every drawn marker and
 * polyline is kept in the markers and polylines lists with a JSONObject tag ("type", "cluster",
 * "selectedstate", "route", "servicecolour"), and later code reads these tags to find and restyle
 * them. Marker taps go through onMarkerClick and deselectCluster, which set or clear the from and
 * to endpoints. The hosting fragment's lifecycle calls are forwarded to the MapView.
 */
package com.melvovio.isubway.map;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import app.cards.CardHelper;
import app.executors.DivUtils;
import core.AppHolder;
import app.jobs.Connection;
import app.jobs.ServiceInfo;
import app.jobs.Station;
import app.subscription.Logger;
import app.routing.MainViewModel;
import app.routing.RouteSelection;
import app.routing.RoutingViewModel;
import app.home.Place;
import app.jobs.StationGraph;
import app.search.Endpoint;
import app.search.Route;
import android.util.Pair;

/**
 * The fragment is its own map-ready, marker-click and camera-move-start listener, so the GoogleMap
 * calls straight back into the methods below once onMapReady has registered them.
 */
public class RouteMapFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, 
                  GoogleMap.OnCameraMoveStartedListener {
    // Constants
    public static final int UNSET = 0;
    
    // UI Elements
    public MapView mapView;
    public ImageView pinImage;
    public FloatingActionButton fab;
    public MaterialCardView stationCard;
    public MaterialCardView routeCard;
    public TextView titleText;
    
    // View models and helpers
    public MainViewModel mainViewModel;
    public RoutingViewModel routeViewModel;
    public MarkerFactory markerFactory;
    public Handler mainHandler;
    
    // Map state
    public GoogleMap googleMap;
    /**
     * Copy-on-write lists: each for-each loop below iterates over a snapshot taken when the loop
     * starts, so markers added or removed while a loop runs do not show up in that loop and do not
     * throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Marker> markers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Polyline> polylines = new CopyOnWriteArrayList<>();
    /**
     * Read when polylines are built (NEAR gives width 26, any other level 20) and handed to
     * MarkerFactory.addMarkerToMap; onMapReady resets it to MEDIUM, which matches the starting
     * camera zoom of 13.
     */
    public ZoomLevel zoomLevel = ZoomLevel.MEDIUM;
    
    // Permission launcher
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(),
        new ClickListener(this, 3));
    
    // Tag helpers
    
    public static JSONObject getMarkerJson(Marker marker) {
        // Hands back the tag object itself rather than a copy, so a put() on the result changes
        // the marker's stored data without setTag; an untagged or non-JSON tag yields a new empty
        // object, so the result is never null and optString on it gives "".
        JSONObject data = new JSONObject();
        if (marker.getTag() instanceof JSONObject) {
            data = (JSONObject) marker.getTag();
        }
        return data;
    }
    
    /**
     * Same rule for polylines: an untagged line yields an empty object, so optBoolean("route",
     * false) is false for it and the back action in highlightRouteLeg leaves it alone.
     */
    public static JSONObject getPolylineJson(Polyline polyline) {
        JSONObject json = new JSONObject();
        if (polyline.getTag() instanceof JSONObject) {
            json = (JSONObject) polyline.getTag();
        }
        return json;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558487, container, false);
        Analytics.logEvent("street_map_opened");
        
        // Without an activity the view models can't be scoped, so the bare view is returned with
        // no listeners, no observers and no map request; mapView stays null, which is why the
        // lifecycle forwards below check it.
        if (getActivity() == null) {
            return view;
        }
        
        // Initialize handler and services
        mainHandler = new Handler(Looper.myLooper());
        // A fresh icon cache for each created view, so icons built for an earlier view are not
        // reused.
        MarkerFactory factory = new MarkerFactory();
        factory.iconCache = new HashMap<>();
        markerFactory = factory;
        
        // Initialize view models
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        routeViewModel = new ViewModelProvider(getActivity()).get(RoutingViewModel.class);
        
        // Initialize UI components
        pinImage = view.findViewById(2131362474);
        mapView = view.findViewById(2131362478);
        // The MapView must receive onCreate, with the saved state, before getMapAsync is called
        // further down.
        mapView.onCreate(savedInstanceState);
        
        fab = view.findViewById(2131362476);
        fab.setOnClickListener(new ClickListener(this, 0));
        
        titleText = view.findViewById(2131362272);
        titleText.setVisibility(View.GONE);
        
        stationCard = view.findViewById(2131362270);
        stationCard.setOnClickListener(new ClickListener(this, 1));
        
        // Mirror the card images for right-to-left locales
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            view.findViewById(2131362273).setScaleX(-1);
            view.findViewById(2131362277).setScaleX(-1);
        } else {
            view.findViewById(2131362273).setScaleX(1);
            view.findViewById(2131362277).setScaleX(1);
        }
        
        routeCard = view.findViewById(2131362278);
        routeCard.setVisibility(View.GONE);
        routeCard.setOnClickListener(new ClickListener(this, 2));
        
        // Observe view model state
        mainViewModel.activeFragment().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 2));
        
        mainViewModel.stationSheetOffset().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 3));
        
        mainViewModel.routeSheetOffset().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 4));
        
        mainViewModel.layoutChanges().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 5));
        
        mainViewModel.stationSheetState().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 6));
        
        mainViewModel.sheetStateLiveData().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 7));
        
        mainViewModel.stationExpandOffset().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 8));
        
        mainViewModel.searchState().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 9));
        
        mainViewModel.mapState().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 10));
        
        routeViewModel.getSelection().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 0));
        
        mainViewModel.getStationToLocate().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 11));
        
        routeViewModel.getRouteResult().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 12));
        
        // Set up view model state
        routeViewModel.getTargetState().setValue(RoutingViewModel.Direction.TO);
        
        routeViewModel.routeData.observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 13));
        
        mainViewModel.routeJson.observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 14));
        
        mainViewModel.peekHeightLiveData().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 15));
        
        mainViewModel.mapFocus().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 16));
        
        mainViewModel.selectedStation().observe(getViewLifecycleOwner(),
                new StationMapObserver(this, 1));
        
        // Handle saved instance
        if (savedInstanceState != null) {
            Logger.debug("H", "onCreateView with saved instance state, switch to svg map");
            AppHolder.Instance.navigator.switchToSvgMap(null, true);
        }
        
        // Initialize map
        mapView.getMapAsync(this);
        
        return view;
    }
    
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("H", "geo map onHiddenChanged " + hidden);
        
        // Only the transition to visible matters: the cards are refreshed and the current route is
        // applied again, with any exception logged so that a failed redraw does not crash the
        // fragment.
        if (!hidden) {
            try {
                updateCardLayout();
                
                if (mainViewModel != null) {
                    Logger.debug("H", "onHiddenChanged geo mapHeight[" + mapView.getHeight() + 
                                     "] view[" + mainViewModel.activeFragment().getValue() + "]");
                    
                    CardHelper.updateMapCards(getResources(), mainViewModel, fab, stationCard, true);
                    CardHelper.updateRouteCard(getResources(), mainViewModel, routeViewModel, routeCard, stationCard);
                    
                    // A route is re-applied only when both endpoint texts are set; a non-empty
                    // routeJson (length() counts its keys) points at one leg, otherwise the whole
                    // route result is drawn again.
                    if (routeViewModel.getFromText() != null && routeViewModel.getToText() != null) {
                        if (mainViewModel.routeJson.getValue() != null && 
                            mainViewModel.routeJson.getValue().length() > 0) {
                            highlightRouteLeg(mainViewModel.routeJson.getValue());
                        } else {
                            showRoute((Route) routeViewModel.getRouteResult().getValue());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Updates card layout based on current state
     */
    public final void updateCardLayout() {
        // A one-line delegate, so onHiddenChanged and any other caller hide the cards through the
        // same helper.
        CardHelper.hideCards(getResources(), mainViewModel, fab, stationCard);
    }
    
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // redrawNetworkRoutes asks for the map again while onCreateView's request is pending; the
        // second call for the same map would start a second network drawing over the first.
        if (getActivity() == null || googleMap == this.googleMap) {
            return;
        }
        
        this.googleMap = googleMap;
        googleMap.clear();
        Logger.debug("H", "onMapReady");
        
        // Set map style
        try {
            // setMapStyle returns false when the style JSON can't be parsed, while a missing raw
            // resource throws NotFoundException; both are only logged, and the map keeps its
            // default look.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getActivity(), 2131886085));
            
            if (!success) {
                Logger.warn("H", "day mode map style parsing failed");
            } else {
                Logger.debug("H", "onMapReady light mode enabled");
            }
        } catch (Resources.NotFoundException e) {
            Logger.error("H", "Can't find style. Error: ", e);
            e.printStackTrace();
        }
        
        // Configure map: without a network the centre is NaN, and the camera stays where it is.
        zoomLevel = ZoomLevel.MEDIUM;
        if (routeViewModel.routeData.getValue() != null) {
            // Zoom 13 lies inside MEDIUM's 12.5 to 14 range, matching the zoomLevel set just
            // above.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getNetworkCenter(), 13));
        }
        // The zoom limits come from the enum ends: FAR.min gives 10 and NEAR.max gives 17, so the
        // user can never zoom past the levels the drawing code knows about.
        googleMap.setMinZoomPreference(ZoomLevel.FAR.min);
        googleMap.setMaxZoomPreference(ZoomLevel.NEAR.max);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        
        // Set map listeners
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnCameraMoveListener(new CameraListener(this, googleMap));
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnMapClickListener(new ClickListener(this, 4));
        
        // Initialize routes if available
        if (routeViewModel.routeData.getValue() != null) {
            // With no network data nothing is drawn here; the camera also stays where it was,
            // since the centre above is only used under the same check.
            redrawNetworkRoutes();
        }
    }
    
    /**
     * Animate to a specific station location
     * 
     * @param stationCode Station code to animate to
     */
    public final void animateToStation(String stationCode) {
        // Does nothing when there is no network, the code is not in the graph or the map is not
        // ready; zoom 16 lies in the NEAR range.
        if (routeViewModel.routeData.getValue() != null) {
            Station station = ((StationGraph) routeViewModel.routeData.getValue()).findStation(stationCode);
            
            if (station != null && googleMap != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(station.latitude, station.longitude), 16);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }
    
    /**
     * The way back to the schematic map, which then locates the station nearest the camera (the
     * last one seen on the street map) through the station to locate.
     */
    public final void switchToSvgMap() {
        // The station nearest the camera centre is searched only when both the map and the network
        // exist; otherwise the navigator receives a null code and no station to locate is set.
        Station seen = null;
        if (googleMap != null && routeViewModel.routeData.getValue() != null) {
            LatLng target = googleMap.getCameraPosition().target;
            seen = ((StationGraph) routeViewModel.routeData.getValue()).nearestStation(target.latitude, target.longitude, true);
        }
        if (seen != null) {
            mainViewModel.getStationToLocate().setValue(seen.code);
        }
        AppHolder.Instance.navigator.switchToSvgMap(seen != null ? seen.code : null, false);
    }

    /**
     * Animate the camera to the given coordinates
     * 
     * @param lat Latitude
     * @param lng Longitude
     */
    public final void moveCameraToLatLng(String lat, String lng) {
        // Both values arrive as text; a malformed number, or a map that is not ready, throws
        // inside the try and is only logged, so the camera stays put.
        if (lat != null && lng != null) {
            try {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude, longitude), 16);
                googleMap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handle map scrolling events
     */
    @Override
    public final void onCameraMoveStarted(int reason) {
        // Only user gestures count; camera moves started by animateToStation or moveCameraToLatLng
        // come with another reason and so do not collapse any sheet.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Logger.debug("H", "onMapScrolled");
            mainViewModel.locationState.setValue(MainViewModel.LocationState.ACTION_SCROLL);
            
            // A station sheet collapses from half-expanded or expanded, a route sheet only from
            // half-expanded, and a sheet already hidden is left hidden rather than brought back as
            // collapsed.
            if ("station".equals(mainViewModel.activeFragment().getValue()) && 
                (mainViewModel.stationSheetState().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED || 
                 mainViewModel.stationSheetState().getValue() == BottomSheetBehavior.STATE_EXPANDED)) {
                Logger.debug("H", "scroll to minimise station card");
                if (AppHolder.Instance.navigator.stationSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    AppHolder.Instance.navigator.stationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else if ("route".equals(mainViewModel.activeFragment().getValue()) && 
                       mainViewModel.sheetStateLiveData().getValue() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                Logger.debug("H", "scroll to minimise route card");
                if (AppHolder.Instance.navigator.routeSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    AppHolder.Instance.navigator.routeSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    }
    
    /**
     * Handle marker click events
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Every path returns true, which consumes the tap so the map's default marker handling
        // (centring the camera and opening an info window) never runs.
        Logger.debug("H", "onMarkerClick [" + marker.getTag() + "]");
        mainViewModel.locationState.setValue(MainViewModel.LocationState.ACTION_SELECT);
        
        JSONObject markerInfo = getMarkerJson(marker);
        if (markerInfo == null) {
            Logger.debug("H", "onMarkerClick marker tapped but invalid json");
            return true;
        }
        
        // POI marker
        if (markerInfo.optString("type").equals(MarkerType.POI.markerIdentifier)) {
            Logger.debug("H", "onMarkerClick poi tapped " + markerInfo.optString("id"));
            
            // A POI or route-point tap removes whichever endpoint uses its cluster, except during
            // the step-through view; a marker with no cluster does nothing.
            if (markerInfo.optString("cluster").length() > 0
                    && !"stepthrough".equals(mainViewModel.activeFragment().getValue())) {
                deselectCluster(markerInfo.optString("cluster"), null);
            }
            return true;
        }
        
        // Route marker
        else if (markerInfo.optString("type").equals(MarkerType.ROUTE.markerIdentifier)) {
            Logger.debug("H", "onMarkerClick start or end tapped " + markerInfo.optString("id"));
            
            if (markerInfo.optString("cluster").length() > 0
                    && !"stepthrough".equals(mainViewModel.activeFragment().getValue())) {
                deselectCluster(markerInfo.optString("cluster"), null);
            }
            return true;
        }
        
        // Title marker but different to ID
        else if (markerInfo.optString("type").equals(MarkerType.TITLE.markerIdentifier) && 
                !markerInfo.optString("id").equals(markerInfo.optString("cluster"))) {
            Logger.debug("H", "onMarkerClick start or end tapped, but it is POI [" + 
                    markerInfo.optString("id") + "] at " + markerInfo.optString("cluster"));
            
            if (!"stepthrough".equals(mainViewModel.activeFragment().getValue())) {
                // Passing the title's id as the item means only an endpoint whose attached POI has
                // that id is removed, not every endpoint at that cluster.
                deselectCluster(markerInfo.optString("cluster"), markerInfo.optString("id"));
            }
            return true;
        }
        
        // Station marker
        String stationCode = markerInfo.optString("cluster");
        
        // Untagged markers end up here, since getMarkerJson gives them an empty object and the
        // cluster is "".
        if (stationCode.length() == 0) {
            Logger.debug("H", "onMarkerClick invalid station code " + markerInfo.optString("id"));
            return true;
        }
        
        Logger.debug("H", "onMarkerClick station tapped " + stationCode);
        
        if (routeViewModel.routeData.getValue() == null) {
            Logger.debug("H", "onMarkerClick marker tapped but null network");
            return true;
        }
        
        final Station station = ((StationGraph) routeViewModel.routeData.getValue()).findStation(stationCode);
        Logger.debug("H", "onMarkerClick active fragment = " + mainViewModel.activeFragment().getValue());
        
        // While search is active, station taps are ignored even though the location state was
        // already set to ACTION_SELECT above.
        if ("search".equals(mainViewModel.activeFragment().getValue())) {
            Logger.debug("H", "onMarkerClick search is active, tap disabled");
            return true;
        }
        
        if (station == null) {
            Logger.warn("H", "onMarkerClick station does not exist, ignore");
            return true;
        }
        
        if (!"stepthrough".equals(mainViewModel.activeFragment().getValue())) {
            Logger.debug("H", "onMarkerClick valid state to select");
            mainViewModel.locationState.setValue(MainViewModel.LocationState.ACTION_SELECT);
            
            // Nothing changes until a selection exists. A tap first tries to clear an endpoint at
            // that station, and only if nothing was cleared does it fill the end named by the
            // target state, refusing the station already used as the other end. Example: from "A",
            // no destination, target TO: tapping "B" sets to "B", while tapping "A" clears the
            // origin.
            if (routeViewModel.getSelection().getValue() != null) {
                boolean deselected = deselectCluster(stationCode, null);
                Logger.debug("H", "onMarkerClick deselected " + deselected);
                
                if (!deselected) {
                    if (routeViewModel.getTargetState().getValue() == RoutingViewModel.Direction.FROM) {
                        if (!stationCode.equals(routeViewModel.getToText())) {
                            // The changed selection is published with setValue, which notifies
                            // this fragment's selection observer as well as any others.
                            RouteSelection selection = routeViewModel.currentSelection();
                            selection.setFrom(new Endpoint(stationCode));
                            routeViewModel.getSelection().setValue(selection);
                            Logger.debug("H", "onMarkerClick selected as from");
                        }
                    } else if (!stationCode.equals(routeViewModel.getFromText())) {
                        RouteSelection selection = routeViewModel.currentSelection();
                        selection.setTo(new Endpoint(stationCode));
                        routeViewModel.getSelection().setValue(selection);
                        Logger.debug("H", "onMarkerClick selected as to");
                    }
                }
            }
        }
        
        Logger.debug("H", "onMarkerClick done");
        return true;
    }
    
    /**
     * Deselect a station or POI cluster
     * 
     * @param cluster The cluster to deselect
     * @param ignoreItem POI id that must be attached to the selection, or null
     * @return True if deselection was performed
     */
    public final boolean deselectCluster(String cluster, String ignoreItem) {
        // The destination is checked first, and the origin only if the destination was not
        // removed. With no item given, a matching end is removed unless both ends are the same
        // cluster and that end carries a POI; with an item given, an end is removed only if its
        // attached POI has that id. Example: both ends at "X", only the destination carrying a
        // POI: the destination is kept and the origin is removed.
        boolean deselectedTo = false;
        boolean deselectedFrom = false;
        
        if (cluster == null) {
            Logger.debug("H", "deselectCluster null cluster");
            return false;
        }
        
        // Check if cluster is the destination
        if (cluster.equals(routeViewModel.getToText())) {
            if (ignoreItem == null) {
                Logger.debug("H", "deselectCluster to !onlyIfAttachedPoi");
                
                if (routeViewModel.getToText().equals(routeViewModel.getFromText())) {
                    // This reads getSelection().getValue() without a null check, relying on a
                    // selection existing whenever an endpoint text matches.
                    if (routeViewModel.getSelection().getValue().getTo().direction == null) {
                        deselectedTo = true;
                        Logger.debug("H", "deselectCluster to where ids match but from has no POI");
                    }
                } else {
                    deselectedTo = true;
                }
            }
            
            Place toPoi = routeViewModel.getSelection().getValue().getTo().direction;
            
            if (ignoreItem != null && toPoi != null && ignoreItem.equals(toPoi.getId())) {
                Logger.debug("H", "deselectCluster to onlyIfAttachedPoi && poi");
                deselectedTo = true;
            }
        }
        
        // Check if cluster is the origin
        if (!deselectedTo) {
            if (cluster.equals(routeViewModel.getFromText())) {
                if (ignoreItem == null) {
                    Logger.debug("H", "deselectCluster from !onlyIfAttachedPoi");
                    
                    if (routeViewModel.getFromText().equals(routeViewModel.getToText())) {
                        if (routeViewModel.getSelection().getValue().getFrom().direction == null) {
                            deselectedFrom = true;
                            Logger.debug("H", "deselectCluster from  where ids match but from has no POI");
                        }
                    } else {
                        deselectedFrom = true;
                    }
                }
                
                Place fromPoi = routeViewModel.getSelection().getValue().getFrom().direction;
                
                if (ignoreItem != null && fromPoi != null && ignoreItem.equals(fromPoi.getId())) {
                    Logger.debug("H", "deselectCluster from onlyIfAttachedPoi && poi");
                    deselectedFrom = true;
                }
            }
        }
        
        // Special case for POI in unknown cluster
        if (cluster.equals("")) {
            Logger.debug("H", "deselectCluster unknown cluster, check POIs");
            
            if (routeViewModel.getToText() != null) {
                Place toPoi = routeViewModel.getSelection().getValue().getTo().direction;
                
                if (ignoreItem != null && toPoi != null && ignoreItem.equals(toPoi.getId())) {
                    Logger.debug("H", "deselectCluster unknown cluster, but POI to matches");
                    deselectedTo = true;
                }
            }
            
            if (routeViewModel.getFromText() != null) {
                Place fromPoi = routeViewModel.getSelection().getValue().getFrom().direction;
                
                if (ignoreItem != null && fromPoi != null && ignoreItem.equals(fromPoi.getId())) {
                    Logger.debug("H", "deselectCluster unknown cluster, but POI from matches");
                    deselectedFrom = true;
                }
            }
        }
        
        // Update selection if needed
        if (deselectedTo) {
            Logger.debug("H", "deselectCluster removing TO");
            RouteSelection selection = routeViewModel.currentSelection();
            selection.setTo(null);
            routeViewModel.getSelection().setValue(selection);
        }
        
        if (deselectedFrom) {
            Logger.debug("H", "deselectCluster removing FROM");
            RouteSelection selection = routeViewModel.currentSelection();
            selection.setFrom(null);
            routeViewModel.getSelection().setValue(selection);
        }
        
        return deselectedFrom || deselectedTo;
    }
    
    /**
     * Show a route on the map
     * 
     * @param route Route to display
     */
    public final void showRoute(Route route) {
        // A null or invalid route returns before anything on the map is touched.
        if (route == null) {
            return;
        }
        
        Logger.debug("H", "showRoute");
        if (!route.isValid()) {
            Logger.debug("H", "showRoute invalid route");
            return;
        }
        
        // Update the route card UI
        if (getContext() != null) {
            CardHelper.updateRouteCard(getResources(), mainViewModel, routeViewModel, routeCard, stationCard);
        }
        
        // Clean up the map
        Logger.debug("H", "preRouteCleanup");
        // Route points, POIs and route-specific titles leave the list right away, so later loops
        // no longer see them, while their removal from the map itself is posted to the main queue.
        ArrayList<Marker> markersToRemove = new ArrayList<>();
        
        // Fade station markers, update other markers and collect route-specific ones
        for (final Marker marker : markers) {
            final JSONObject markerInfo = getMarkerJson(marker);
            
            // Markers fall into three groups: route-only markers are collected for removal,
            // STATION markers have their state set to FADED and get two posted updates, and all
            // others get one posted MarkerTask.
            if (markerInfo.optString("type").equals(MarkerType.ROUTE.markerIdentifier) || 
                markerInfo.optString("type").equals(MarkerType.POI.markerIdentifier) || 
                markerInfo.optBoolean("routespecifictitle", false)) {
                markersToRemove.add(marker);
            } else if (markerInfo.optString("type").equals(MarkerType.STATION.markerIdentifier)) {
                try {
                    // getMarkerJson returns the tag itself, so FADED (3) is stored on the marker
                    // before the posted update runs.
                    markerInfo.put("selectedstate", SelectionState.FADED.state);
                    mainHandler.post(new MarkerUpdater(this, marker, markerInfo, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                if (getContext() != null) {
                    mainHandler.post(new MarkerUpdater(this, marker, markerInfo, 7));
                }
            } else {
                mainHandler.post(new MarkerTask(marker, 0));
            }
        }
        
        // Remove route-specific markers
        for (final Marker marker : markersToRemove) {
            Logger.debug("H", "preRouteCleanup removeMarker [" + getMarkerJson(marker).toString() + "]");
            markers.remove(marker);
            mainHandler.post(new MarkerTask(marker, 1));
        }
        
        // The earlier route's lines go in a step posted after the cleanup tasks on the same main
        // queue, so it runs after all of them. The route itself is drawn on a new single-thread
        // executor on every call.
        mainHandler.post(new NetworkRouteLoader(this, 1));
        
        // Draw the route in the background
        Executor executor = Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
        
        executor.execute(new RouteLoader(this, route, 0));
    }
    
    /**
     * Clear the map and redraw all network routes
     */
    public final void redrawNetworkRoutes() {
        // If the map is not ready, it is requested and the method returns; onMapReady calls back
        // into this method once it has the map, if network data exists.
        if (googleMap == null) {
            mapView.getMapAsync(this);
            return;
        }
        
        // Clear existing markers and polylines
        for (final Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        
        for (final Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        
        Logger.debug("H", "showAllNetworkRoutes");
        
        // The network is drawn by a NetworkRouteLoader on a new single-thread executor, and only
        // when network data and a context are both present.
        if (routeViewModel.routeData.getValue() != null && getContext() != null) {
            Executor executor = Executors.newSingleThreadExecutor();
            new Handler(Looper.getMainLooper());
            
            executor.execute(new NetworkRouteLoader(this, 0));
        }
    }
    
    /**
     * Handle pause lifecycle
     */
    @Override
    public final void onPause() {
        super.onPause();
        // mapView is null when onCreateView returned early for lack of an activity, so each
        // forward checks it first.
        if (mapView != null) {
            mapView.onPause();
        }
    }
    
    /**
     * Handle resume lifecycle
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
    
    /** The MapView's remaining lifecycle calls, which the maps SDK requires to be forwarded. */
    @Override
    public final void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Handle destroy lifecycle
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
    
    /**
     * Utility method to add a marker to the map
     */
    public final void addMarker(MarkerOptions markerOptions, JSONObject markerData) {
        // If the factory or the map is missing, the marker is dropped without any message;
        // otherwise the static factory method adds it to the map and records it in the markers
        // list.
        if (markerFactory != null && googleMap != null && markers != null) {
            MarkerFactory.addMarkerToMap(googleMap, zoomLevel, markers, markerOptions, markerData);
        }
    }
    
    /**
     * Calculate the center of the transit network
     * 
     * @return LatLng representing the network center
     */
    public final LatLng getNetworkCenter() {
        // The centre is the plain average of both ends of every connection, so a station counts
        // once for each connection it touches. Example: connections A-B and B-C give the points A,
        // B, B, C, so B carries twice the weight. With zero connections both sums are divided by
        // zero, which in double arithmetic gives NaN.
        ArrayList<LatLng> points = new ArrayList<>();
        
        if (routeViewModel.routeData.getValue() != null) {
            final Station[] stations = ((StationGraph) routeViewModel.routeData.getValue()).stations;
            
            for (final Connection connection : ((StationGraph) routeViewModel.routeData.getValue()).connections) {
                Station fromStation = stations[connection.fromIndex];
                double fromLat = fromStation.latitude;
                Station toStation = stations[connection.toIndex];
                double toLat = toStation.latitude;
                
                LatLng fromPoint = new LatLng(fromLat, fromStation.longitude);
                LatLng toPoint = new LatLng(toLat, toStation.longitude);
                
                points.add(fromPoint);
                points.add(toPoint);
            }
        }
        
        double latitudeSum = 0.0;
        double longitudeSum = 0.0;
        
        for (LatLng point : points) {
            latitudeSum += point.latitude;
            longitudeSum += point.longitude;
        }
        
        int pointCount = points.size();
        return new LatLng(latitudeSum / pointCount, longitudeSum / pointCount);
    }
    
    /**
     * Highlight a specific leg on the route
     * 
     * @param intent Leg data as JSON
     */
    public final void highlightRouteLeg(JSONObject intent) {
        // Needs a route result. The intent is handled by the first matching key in this order:
        // action, latitude and longitude, show leg, cluster; an intent with none of them does
        // nothing.
        Logger.debug("H", "geo highlightRouteLeg [" + intent + "]");
        
        if (routeViewModel.getRouteResult().getValue() == null) {
            Logger.debug("H", "geo highlightRouteLeg no route");
            return;
        }
        
        if (intent.has("action")) {
            Logger.debug("H", "geo action received");
            
            // Handle back action
            if ("back".equalsIgnoreCase(intent.optString("action"))) {
                Logger.debug("H", "geo highlightRouteLeg action back received");
                Logger.debug("H", "geo highlightLegOnRoute index = -1");
                
                if (routeViewModel.getRouteResult().getValue() != null) {
                    for (final Polyline polyline : polylines) {
                        JSONObject polylineData = getPolylineJson(polyline);
                        if (polylineData.optBoolean("route", false)) {
                            polyline.setColor(
                                ColorUtils.setAlphaComponent(
                                    Color.parseColor(polylineData.optString("servicecolour")), 255));
                        }
                    }
                }
            }
        }
        // Handle coordinates
        else if ((intent.has("geo_map_latitude") && intent.optString("geo_map_latitude").length() != 0) && 
                (intent.has("geo_map_longitude") && intent.optString("geo_map_longitude").length() != 0)) {
            Logger.debug("H", "geo highlightRouteLeg locate latlng received ");
            moveCameraToLatLng(intent.optString("geo_map_latitude"), intent.optString("geo_map_longitude"));
        }
        // Handle leg data
        else if (intent.has("geo_map_show_leg") && intent.optBoolean("geo_map_show_leg")) {
            Logger.debug("H", "geo highlightRouteLeg locate show leg ");
            
            // optString returns "" for a missing key, never null, so the start station is used if
            // present, otherwise the end station, and the length check below picks the fallback.
            String stationToLocate = intent.optString("stationAtStart");
            
            if (stationToLocate == null || stationToLocate.length() == 0) {
                stationToLocate = intent.optString("stationAtEnd");
            }
            
            Logger.debug("H", "geo highlightRouteLeg locate show leg stationid = " + stationToLocate);
            
            // With no station code, the camera goes to the coordinates instead; if those are empty
            // too, parsing fails inside moveCameraToLatLng and is only logged.
            if (stationToLocate.length() == 0) {
                Logger.debug("H", "geo highlightRouteLeg locate show leg with no staiton id, use lat lng");
                moveCameraToLatLng(intent.optString("geo_map_latitude"), intent.optString("geo_map_longitude"));
            } else {
                animateToStation(stationToLocate);
            }
        }
        // Handle cluster data
        else if (intent.has("geo_map_cluster")) {
            String clusterToLocate = intent.optString("geo_map_cluster");
            Logger.debug("H", "geo highlightRouteLeg locate station received " + clusterToLocate);
            animateToStation(clusterToLocate);
        }
    }
    
    /**
     * Dim cluster markers when they're not part of a route
     * 
     * @param routeData Route data as JSON
     */
    public final void dimClusterMarkers(JSONObject routeData) throws JSONException {
        Logger.debug("H", "routeJson check [" + routeData.optString("fromcluster") + "] vs [" + 
                routeData.optString("tocluster") + "]");
        
        // Applies only to an online route whose from and to clusters are the same.
        if (routeData.optString("fromcluster").equals(routeData.optString("tocluster")) && 
            routeData.optBoolean("online", false)) {
            Logger.debug("H", "routeJson route is POI to POI across same cluster and online");
            
            // Count literal occurrences of the cluster id in the route data
            Matcher matcher = Pattern.compile(Pattern.quote(routeData.optString("fromcluster")))
                    .matcher(routeData.toString());
            
            int matchCount = 0;
            while (matcher.find()) {
                matchCount++;
            }
            
            if (matchCount == 2) {
                Logger.debug("H", "routeJson route is POI to POI across same cluster and skips the cluster");
                
                for (final Marker marker : markers) {
                    if (marker != null) {
                        JSONObject markerInfo = (JSONObject) marker.getTag();
                        
                        // Matches markers whose id equals the cluster, whether station or title,
                        // and rebuilds their icon in its unselected look before dimming them to 30
                        // percent alpha.
                        if (markerInfo != null && markerInfo.optString("id").equals(
                            routeData.optString("fromcluster"))) {
                            Logger.debug("H", "routeJson id matches cluster");
                            
                            final boolean isInterchange = markerInfo.optBoolean("interchange", false);
                            final String markerType = markerInfo.optString("type");
                            
                            Logger.debug("H", "routeJson route update a from or to cluster to unselected " +
                                    "because it isn't used");
                            
                            if (markerType.equals(MarkerType.STATION.markerIdentifier)) {
                                Logger.debug("H", "routeJson route update the station marker to look unselected");
                                marker.setIcon(markerFactory.createStationIcon(
                                    getContext(),
                                    isInterchange, SelectionState.NORMAL, 
                                    markerInfo.optString("highlight_colour"), this));
                            } else if (markerType.equals(MarkerType.TITLE.markerIdentifier)) {
                                Logger.debug("H", "routeJson route update the title marker to look unselected");
                                String titleText = markerInfo.optString("title_text");
                                marker.setIcon(MarkerFactory.createTitleIcon(titleText, false, this));
                            }
                            
                            markerInfo.put("selectedstate", SelectionState.SELECTED.state);
                            marker.setTag(markerInfo);
                            marker.setAlpha(0.3f);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draw a route leg using JSON data
     * 
     * @param legData Leg data as JSON
     * @param legIndex Index of the leg
     * @param boundsBuilder Bounds builder to update
     * @param includeInBounds Whether to draw the leg polyline
     */
    public final void drawLeg(JSONObject legData, int legIndex, LatLngBounds.Builder boundsBuilder, boolean includeInBounds) throws JSONException {
        // Get start and end stations
        ArrayList<String> stationCodes = new ArrayList<>();
        // The leg is read as start, then intermediate stops, then end. getJSONObject throws when
        // start or end is missing, and the exception goes to the caller; the
        // "intermediate_stops_plus" list is used when it is non-empty, else "intermediate_stops".
        String startStation = legData.getJSONObject("start").optString("code");
        stationCodes.add(startStation);
        
        // Get intermediate stops
        JSONArray intermediateStops = legData.optJSONArray("intermediate_stops_plus");
        
        if (intermediateStops == null || intermediateStops.length() == 0) {
            intermediateStops = legData.optJSONArray("intermediate_stops");
        }
        
        if (intermediateStops != null && intermediateStops.length() > 0) {
            for (int i = 0; i < intermediateStops.length(); i++) {
                stationCodes.add(intermediateStops.optJSONObject(i).optString("code"));
            }
        }
        
        String endStation = legData.getJSONObject("end").optString("code");
        stationCodes.add(endStation);
        
        // Convert to LatLng points
        ArrayList<LatLng> points = new ArrayList<>();
        Logger.debug("H", "stations on leg [" + stationCodes.size() + "]");
        
        // Each step looks up the current code and the one before it; the start station is added
        // only on the first step, and codes not found in the graph are skipped, so the line joins
        // the stations that exist. Example: [S, X, E] with X unknown gives the points S, E. Every
        // station found is added to the bounds even when no polyline is drawn.
        for (int i = 1; i < stationCodes.size(); i++) {
            final String stationCode = stationCodes.get(i);
            final String prevStationCode = stationCodes.get(i - 1);
            
            if (routeViewModel.routeData.getValue() != null) {
                final Station station = ((StationGraph) routeViewModel.routeData.getValue()).findStation(stationCode);
                final Station prevStation = ((StationGraph) routeViewModel.routeData.getValue()).findStation(prevStationCode);
                
                // Add start station on first iteration
                if (prevStation != null && i == 1) {
                    LatLng point = new LatLng(prevStation.latitude, prevStation.longitude);
                    points.add(point);
                    includeStationInBounds(prevStation, boundsBuilder);
                }
                
                // Add current station
                if (station != null) {
                    LatLng point = new LatLng(station.latitude, station.longitude);
                    points.add(point);
                    includeStationInBounds(station, boundsBuilder);
                }
            }
        }
        
        // Draw the polyline
        if (includeInBounds) {
            // A service object in the leg is preferred; otherwise the service is looked up by
            // code, and a walking leg with no code is looked up under its mode "WALK".
            JSONObject serviceData = legData.optJSONObject("service");
            ServiceInfo service;
            
            if (serviceData != null) {
                service = new ServiceInfo(serviceData);
            } else {
                String serviceCode = legData.optString("service_code");
                if (serviceCode.length() == 0 && legData.optString("mode").equals("WALK")) {
                    serviceCode = legData.optString("mode");
                }
                
                service = ((StationGraph) routeViewModel.routeData.getValue()).findService(serviceCode);
            }
            
            Logger.debug("H", "route service code is " + legData.optString("service_code"));
            Logger.debug("H", "route service is " + serviceData);
            
            drawLegPolyline(legIndex, service, points);
        }
    }
    
    /**
     * Draw an encoded polyline for a route
     * 
     * @param boundsBuilder Bounds builder to update
     * @param legIndex Index of the leg
     * @param service Service information
     * @param encoding Encoded polyline string
     */
    public final void drawEncodedPolyline(LatLngBounds.Builder boundsBuilder, int legIndex, 
                                    ServiceInfo service, String encoding) {
        // Returns without drawing when there is no network. Walking services are drawn in black;
        // all others use the service's line_background_color.
        if (routeViewModel.routeData.getValue() == null) {
            return;
        }
        
        final String serviceCode = service.name;
        Logger.debug("H", "draw polyline with service code " + serviceCode);
        
        // Get color
        String colorStr = service.json.optString("line_background_color", "");
        if (service.isWalking()) {
            colorStr = "#000000";
        }
        final int color = Color.parseColor(colorStr);
        
        // Decode polyline
        int encodedLen = encoding.length();
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        
        // Each point is read as two runs of characters, latitude first; a run ends at the first
        // character whose value b is below 0x1f. The lowest bit of the result chooses between a
        // bitwise complement and a plain shift. The two values are running deltas added to lat and
        // lng, and are scaled by 1E-5 to give degrees.
        while (index < encodedLen) {
            int result = 1;
            int shift = 0;
            int b;
            
            do {
                b = encoding.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            
            lat += (((result & 1) != 0)? ~(result >> 1) : (result >> 1));
            result = 1;
            shift = 0;
            
            do {
                b = encoding.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            
            double decodedLat = (double) lat * 1E-5;
            double decodedLng = (double) lng * 1E-5;
            LatLng point = new LatLng(decodedLat, decodedLng);
            points.add(point);
        }
        
        // Apply coordinate system transformation if needed
        final boolean useChineseCoordinates = DivUtils.isEastAsiaCity();
        // In East Asia cities each decoded point is converted in place through a two-element
        // array, so index 0 holds latitude and index 1 longitude on the way in and on the way out.
        if (useChineseCoordinates && DivUtils.isEastAsiaCity()) {
            ArrayList<LatLng> chinesePoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                final LatLng point = points.get(i);
                double[] coords = new double[] { point.latitude, point.longitude };
                app.geo.AdIdConfig.toDisplayCoordinates(coords);
                chinesePoints.add(new LatLng(coords[0], coords[1]));
            }
            points = chinesePoints;
        }
        
        // Create polyline options
        final PolylineOptions options = new PolylineOptions();
        options.geodesic(true);
        options.color(color);
        options.zIndex(2);
        
        // Lines are drawn 26 px wide at NEAR zoom and 20 px at any other level.
        if (zoomLevel == ZoomLevel.NEAR) {
            options.width(26);
        } else {
            options.width(20);
        }
        
        // Add all points
        for (LatLng point : points) {
            options.add(point);
            
            // Extend bounds if needed
            if (boundsBuilder != null) {
                boundsBuilder.include(point);
            }
        }
        
        options.jointType(JointType.ROUND);
        
        // Draw the polyline
        final Polyline polyline = googleMap.addPolyline(options);
        
        // Set dotted pattern for walking paths
        if ("WALK".equals(serviceCode) || service.isWalking()) {
            // Walking paths get a pattern of dots with 4 px gaps; the check covers both a service
            // named "WALK" and any service that reports itself as walking.
            polyline.setPattern(Arrays.asList(
                new PatternItem[] { new Dot(), new Gap(4.0f) }));
        }
        
        // Set tag data
        JSONObject tagData = new JSONObject();
        try {
            // The encoded string doubles as the line's id, so two lines drawn from the same
            // encoding share an id.
            tagData.put("id", encoding);
            tagData.put("encoding", encoding);
            // route and servicecolour are what the back action in highlightRouteLeg reads to find
            // route lines and restore their colour.
            tagData.put("route", true);
            tagData.put("routeleg", legIndex);
            tagData.put("servicecolour", colorStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        polyline.setTag(tagData);
        polylines.add(polyline);
    }
    
    /**
     * Draw a leg polyline
     * 
     * @param legIndex Index of the leg
     * @param service Service information
     * @param points List of points in the leg
     */
    public final void drawLegPolyline(int legIndex, ServiceInfo service, ArrayList<LatLng> points) {
        // Builds the same styled line as drawEncodedPolyline, but from points already known; the
        // id is "route_leg_" plus the leg index, so leg 2 gets "route_leg_2".
        Logger.debug("H", "service is " + service);
        
        // Create polyline options
        final PolylineOptions options = new PolylineOptions();
        
        // Get color
        String colorStr = service.json.optString("line_background_color", "");
        if (service.isWalking()) {
            colorStr = "#000000";
        }
        
        options.geodesic(true);
        final int color = Color.parseColor(colorStr);
        options.color(color);
        
        if (zoomLevel == ZoomLevel.NEAR) {
            options.width(26);
        } else {
            options.width(20);
        }
        
        options.zIndex(2);
        options.jointType(JointType.ROUND);
        options.addAll(points);
        
        // Set tag data
        final JSONObject tagData = new JSONObject();
        try {
            tagData.put("id", "route_leg_" + legIndex);
            tagData.put("route", true);
            tagData.put("routeleg", legIndex);
            tagData.put("servicecolour", colorStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Draw the polyline
        final Polyline polyline = googleMap.addPolyline(options);
        
        // Set dotted pattern for walking paths
        if ("WALK".equals(service.name) || service.isWalking()) {
            polyline.setPattern(Arrays.asList(
                new PatternItem[] { new Dot(), new Gap(4.0f) }));
        }
        
        polyline.setTag(tagData);
        polylines.add(polyline);
    }
    
    /**
     * Add a route point marker
     * 
     * @param latLng Position
     * @param type Point type
     * @param cluster Associated cluster
     */
    public final void addRouteMarker(LatLng latLng, RoutePointType type, String cluster) {
        final int iconResId;
        
        // START has no case here, so it takes the default drawable.
        switch (type) {
            case END:
                iconResId = 2131231117;
                break;
            case CHANGE:
                iconResId = 2131231114;
                break;
            case END_WALK_FROM:
                iconResId = 2131231118;
                break;
            case CHANGE_WALK_FROM:
                iconResId = 2131231115;
                break;
            case CHANGE_WALK_TO:
                iconResId = 2131231116;
                break;
            case START_WALK_TO:
                iconResId = 2131231120;
                break;
            default:
                iconResId = 2131231119;
                break;
        }
        
        // Start and end markers get zIndex 5 and all other points 4, so where markers overlap the
        // ends are drawn on top.
        final float zIndex = type.equals(RoutePointType.START) || type.equals(RoutePointType.END) ? 5.0f : 4.0f;
        
        // Create tag data
        JSONObject tagData = new JSONObject();
        try {
            // Both id and type are "ROUTE", so onMarkerClick handles the marker as a route point;
            // without a cluster a tap on it changes nothing.
            tagData.put("id", MarkerType.ROUTE.markerIdentifier);
            tagData.put("drawable", iconResId);
            
            if (cluster != null && cluster.length() > 0) {
                tagData.put("cluster", cluster);
            }
            
            tagData.put("type", MarkerType.ROUTE.markerIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Create and add marker
        final MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(MarkerFactory.getBitmapDescriptor(requireActivity(), iconResId))
                .zIndex(zIndex);
        
        final Marker marker = googleMap.addMarker(options);
        marker.setTag(tagData);
        markers.add(marker);
    }
    
    /**
     * Add a stop marker
     * 
     * @param latLng Position
     * @param type Stop type
     * @param cluster Associated cluster
     */
    public final void addStopMarker(LatLng latLng, RoutePointType type, String cluster) {
        try {
            final int iconResId;
            
            // Uses a separate set of drawables from addRouteMarker; START again takes the default.
            switch (type) {
                case END:
                    iconResId = 2131231086;
                    break;
                case START_WALK_TO:
                    iconResId = 2131231091;
                    break;
                case END_WALK_FROM:
                    iconResId = 2131231088;
                    break;
                case CHANGE:
                    iconResId = 2131231082;
                    break;
                case CHANGE_WALK_FROM:
                    iconResId = 2131231084;
                    break;
                case CHANGE_WALK_TO:
                    iconResId = 2131231085;
                    break;
                default:
                    iconResId = 2131231089;
                    break;
            }
            
            final float zIndex = type.equals(RoutePointType.START) || type.equals(RoutePointType.END) ? 5.0f : 4.0f;
            
            // Create and add marker
            final MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(MarkerFactory.getBitmapDescriptor(requireActivity(), iconResId))
                    .zIndex(zIndex)
                    .anchor(0.5f, 0.5f);
            
            final Marker marker = googleMap.addMarker(options);
            
            // Create tag data
            JSONObject tagData = new JSONObject();
            try {
                tagData.put("id", MarkerType.ROUTE.markerIdentifier);
                tagData.put("drawable", iconResId);
                
                if (cluster != null && cluster.length() > 0) {
                    tagData.put("cluster", cluster);
                }
                
                tagData.put("type", MarkerType.ROUTE.markerIdentifier);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            marker.setTag(tagData);
            markers.add(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Show a POI on the map
     * 
     * @param poi Point of interest to display
     * @param poiPointType Point type of the POI marker
     * @param stationPointType Point type of the station marker
     */
    public final void showPoi(Place poi, RoutePointType poiPointType, 
                        RoutePointType stationPointType) {
        if (poi == null) {
            return;
        }
        
        try {
            // Draws three markers in order: a route point at the POI, its name label and a stop
            // marker at its station. If the station is missing, reading station.code throws and is
            // caught, so only the route point stays on the map.
            final String stationCode = poi.getStationId();
            final LatLng poiLocation = new LatLng(
                poi.getLatitude(),
                poi.getLongitude());
            
            // Add POI marker
            addRouteMarker(poiLocation, poiPointType, stationCode);
            
            // Get station info
            final Station station = ((StationGraph) routeViewModel.routeData.getValue()).findStation(stationCode);
            
            // Add POI label
            Pair<MarkerOptions, JSONObject> result = markerFactory.createPoiMarker(
                poiLocation, poi.getName(), poi.getId(), station.code, true, true, this);
            
            addMarker(result.first, result.second);
            
            // Add station marker
            addStopMarker(new LatLng(station.latitude, station.longitude), stationPointType, stationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draw a walking path for a POI
     * 
     * @param poi POI to draw path to
     */
    public final void drawPoiWalk(Place poi) {
        if (poi == null) {
            return;
        }
        
        // Without stored coordinates the walk is a straight line from the POI to its station;
        // otherwise the encoded path is drawn. Both use the "WALK" service and leg index 0.
        if (poi.getCoords() == null || poi.getCoords().length() <= 0) {
            // Draw simple direct path
            ArrayList<LatLng> points = new ArrayList<>();
            
            // Add POI location
            points.add(new LatLng(
                poi.getLatitude(),
                poi.getLongitude()));
            
            // Add station location
            final Station station = ((StationGraph) routeViewModel.routeData.getValue()).findStation(poi.getStationId());
            points.add(new LatLng(station.latitude, station.longitude));
            
            // Draw the polyline
            drawLegPolyline(0, ((StationGraph) routeViewModel.routeData.getValue()).findService("WALK"), points);
        } else {
            // Draw encoded polyline
            Logger.debug("H", "drawPolylineFromEncoding draw poi walk draw poly");
            drawEncodedPolyline(null, 0, ((StationGraph) routeViewModel.routeData.getValue()).findService("WALK"),
                poi.getCoords());
        }
    }
    
    /**
     * Include a station in the bounds builder
     * 
     * @param station Station to include
     * @param boundsBuilder Bounds builder to update
     */
    public final void includeStationInBounds(Station station, LatLngBounds.Builder boundsBuilder) {
        // Markers are matched by exact LatLng equality with the station's coordinates, so only
        // markers placed exactly on the station are restored.
        LatLng point = new LatLng(station.latitude, station.longitude);
        boundsBuilder.include(point);
        
        markers.forEach(marker -> {
            if (marker.getPosition().equals(point)) {
                JSONObject markerData = getMarkerJson(marker);
                
                // Station markers get the normal icon, others become fully opaque
                if (markerData.optString("type").equals(MarkerType.STATION.markerIdentifier)) {
                    try {
                        markerData.put("selectedstate", SelectionState.NORMAL.state);
                        marker.setTag(markerData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (getContext()!= null) {
                        marker.setIcon(
                            markerFactory.createStationIcon(getContext(),
                                markerData.optBoolean("interchange", false), 
                                SelectionState.getState(markerData.optInt("selectedstate")), 
                                null, this));
                    }
                } else {
                    marker.setAlpha(1.0f);
                }
            }
        });
    }
    
    // Enums
    
    /**
     * Types of markers used on the map
     */
    public enum MarkerType {
        /**
         * These identifiers are what the "type" field of each marker tag holds and what the click
         * and cleanup code compares against.
         */
        STATION("STATION"),
        POI("POI"),
        ROUTE("ROUTE"),
        TITLE("TITLE");
        
        String markerIdentifier;
        
        MarkerType(String markerIdentifier) {
            this.markerIdentifier = markerIdentifier;
        }
    }
    
    /**
     * Different selection states for station markers
     */
    public enum SelectionState {
        /**
         * These numbers are what the "selectedstate" field of a marker tag holds.
         */
        SELECTED(1),
        NORMAL(2),
        FADED(3);
        
        int state;
        
        SelectionState(int state) {
            this.state = state;
        }
        
        /**
         * Any unknown value maps to NORMAL with a warning; this includes the 0 that optInt returns
         * for a tag with no "selectedstate".
         */
        public static SelectionState getState(int stateValue) {
            switch (stateValue) {
                case 1:
                    return SELECTED;
                case 2:
                    return NORMAL;
                case 3:
                    return FADED;
                default:
                    Logger.warn("H", "sending NORMAL back for selected state, issue reading state");
                    return NORMAL;
            }
        }
    }
    
    /**
     * Types of points on a route
     */
    public enum RoutePointType {
        /**
         * Chooses each route marker's drawable and stacking order; START is not named in either
         * switch, so it takes the default drawable.
         */
        START,
        END,
        START_WALK_TO,
        END_WALK_FROM,
        CHANGE,
        CHANGE_WALK_FROM,
        CHANGE_WALK_TO
    }
    
    /**
     * Different zoom levels for the map
     */
    public enum ZoomLevel {
        /**
         * The ranges join end to end, from 10 to 17; onMapReady uses the outer limits as the map's
         * zoom bounds, and the initial zoom of 13 lies in MEDIUM.
         */
        FAR(10.0f, 11.5f),     // Furthest zoom level
        FAR_MED(11.5f, 12.5f), // Medium far zoom level
        MEDIUM(12.5f, 14.0f),  // Default zoom level
        NEAR(14.0f, 17.0f);    // Closest zoom level
        
        float min;
        float max;
        
        ZoomLevel(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }
}
