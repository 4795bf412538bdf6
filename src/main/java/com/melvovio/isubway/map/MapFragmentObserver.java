/*
 * Reacts to LiveData changes on the map screen, with the kind given at construction deciding which
 * value is observed and how the fragment responds. Most kinds refresh the cards and then update
 * the route card, station card, title or floating button through CardHelper, reading state from
 * the fragment's map and cluster view models rather than from the passed value. The remaining
 * kinds drive the map view: they locate a station, show or highlight a route, toggle debug output
 * or resize the pin.
 */
package com.melvovio.isubway.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import app.cards.CardHelper;
import app.search.Endpoint;
import app.search.Route;
import app.subscription.Logger;
import app.task.ActionRunnable;
import app.util.ScreenUtils;
import app.routing.MainViewModel;
import app.routing.RouteSelection;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class MapFragmentObserver implements Observer {
    // Selects which observed value this instance reacts to
    public final int kind;
    public final MapFragment fragment;

    public MapFragmentObserver(final MapFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value)
    {
        final MapFragment fragment = this.fragment;
        // Any kind above 15 falls through to the default branch, which refreshes the cards and
        // updates the button.
        switch(this.kind)
        {
            case 0:
                fragment.refreshCards();
                CardHelper.updateCards(fragment.getResources(), fragment.mapViewModel, fragment.clusterViewModel, fragment.routeCard, fragment.infoCard);
                break;
            case 1:
                Logger.debug("N","getMapUpdateInstalledTrigger called in MapFragment");
                // Skipped while the fragment has no context. Otherwise the update work runs as
                // ActionRunnable kind 18 on a fresh single-thread executor, off the main thread.
                if (fragment.getContext() != null)
                {
                    MainViewModel mainViewModel = fragment.mapViewModel;
                    Context context = fragment.getContext();
                    Executor newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());
                    newSingleThreadExecutor.execute(new ActionRunnable(18, mainViewModel, context));
                }
                break;
            case 2:
                String stringThing;
                stringThing = (String) value;
                // The title shown comes from the view model's stationTitle, not from the passed
                // string. Nothing happens while that title is null or the fragment is detached.
                if ((fragment.getContext() != null) && (fragment.mapViewModel.stationTitle.getValue() != null))
                {
                    CardHelper.updateStationTitle(fragment.titleText,  fragment.mapViewModel.stationTitle.getValue(), fragment.getContext(), fragment.clusterViewModel, fragment.mapViewModel, fragment.infoCard);
                    fragment.refreshCards();
                }
                break;


            case 3:
                final Integer integerThing1;
                integerThing1 = (Integer) value;
                CardHelper.updateStationCard(fragment.infoCard, fragment.mapViewModel);
                fragment.refreshCards();
                CardHelper.updateFab(fragment.getResources(), fragment.mapViewModel, fragment.fab, fragment.infoCard, false);
                break;
            case 4:
                final Integer integerThing2;
                integerThing2 = (Integer) value;
                CardHelper.updateRouteCard(fragment.routeCard, fragment.mapViewModel, fragment.getResources());
                break;
            case 5:
                final String page;
                page = (String) value;
                fragment.refreshCards();
                break;
            case 6:
                final Integer integerThing4;
                integerThing4 = (Integer) value;
                fragment.refreshCards();
                break;
            case 7:
                final Integer integerThing5;
                integerThing5 = (Integer) value;
                fragment.refreshCards();
                CardHelper.updateCards(fragment.getResources(), fragment.mapViewModel, fragment.clusterViewModel, fragment.routeCard, fragment.infoCard);
                break;
            case 8:
                final Integer integerThing6;
                integerThing6 = (Integer) value;
                fragment.refreshCards();
                CardHelper.updateFab(fragment.getResources(), fragment.mapViewModel, fragment.fab, fragment.infoCard, false);
                break;
            case 9:
                final RouteSelection selectionThing14;
                selectionThing14 = (RouteSelection) value;
                fragment.onFromOrToChanged();
                break;

            case 10:
                stringThing = (String) value;
                Logger.debug("N", "nearest station changed to [" + stringThing + "] (locateStation)");
                // The station is recorded with the PAN mark before the selection and map are
                // updated. The current selection must be non-null, because setFrom is called on it
                // directly.
                fragment.stationActions.put(stringThing, MapFragment.StationMark.PAN);
                final RouteSelection selection = fragment.clusterViewModel.getSelection().getValue();
                selection.setFrom(new Endpoint(stringThing));
                // Setting the same selection object back makes the LiveData notify its observers
                // of the new start point.
                fragment.clusterViewModel.getSelection().setValue(selection);
                fragment.mapView.locateStation(stringThing);
                break;
            case 11:
                stringThing = (String) value;
                Logger.debug("N", "getLastSeenGeoMapStation [" + stringThing + "] (locateStation)");
                fragment.mapView.locateStation(stringThing);
                break;
            case 12:
                final Route route;
                route = (Route) value;
                fragment.showRoute(route);
                break;
            case 13:
                final JSONObject jSONObjectThing;
                jSONObjectThing = (JSONObject) value;
                fragment.highlightRouteLeg(jSONObjectThing);
                break;

            case 14:
                final boolean debug;
                debug = (Boolean) value;
                fragment.mapView.toggleDebug(debug);
                // WebView debugging is a process-wide setting, so this flag affects every WebView
                // in the app, not just the map.
                WebView.setWebContentsDebuggingEnabled(debug);
                break;

            case 15:
                final Integer integerThing7;
                integerThing7 = (Integer) value;
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.pinImage.getLayoutParams();
                // The pin height is the observed pixel value plus 32 dp in pixels. For example, a
                // value of 100 with dpToPx(32) returning 64 gives a height of 164.
                layoutParams.height  = (int) (integerThing7 + ScreenUtils.dpToPx(32.0f));
                fragment.pinImage.setLayoutParams(layoutParams);
                break;
            default:
                fragment.refreshCards();
                CardHelper.updateFab(fragment.getResources(), fragment.mapViewModel, fragment.fab, fragment.infoCard, false);
                break;
        }
    }
}
