package app.cards;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.routing.MainViewModel;
import app.routing.RoutingViewModel;

/**
 * Shows and hides the cards over the map and its location button as the home screen's panel,
 * search and route ends change. The route card belongs to the "route" panel, the station card
 * to a single chosen end (mapState 1); the search and the step-through hide them and the button.
 */
public final class CardHelper {

    private CardHelper() {
    }

    private static boolean isPanel(MainViewModel mainViewModel, String name) {
        return name.equals(mainViewModel.activeFragment().getValue());
    }

    private static boolean isSearching(MainViewModel mainViewModel) {
        return Boolean.TRUE.equals(mainViewModel.searchState().getValue());
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Hides the station card and the button while the search is open. */
    public static void hideCards(Resources resources, MainViewModel mainViewModel, View fab, View stationCard) {
        if (isSearching(mainViewModel)) {
            show(stationCard, false);
        }
        updateFab(resources, mainViewModel, fab, stationCard, false);
    }

    public static void updateMapCards(Resources resources, MainViewModel mainViewModel, View fab, View stationCard, boolean streetMap) {
        updateStationCard(stationCard, mainViewModel);
        updateFab(resources, mainViewModel, fab, stationCard, streetMap);
    }

    public static void updateStationCard(View stationCard, MainViewModel mainViewModel) {
        Object mapState = mainViewModel.mapState().getValue();
        show(stationCard, Integer.valueOf(1).equals(mapState) && !isSearching(mainViewModel) && !isPanel(mainViewModel, "route"));
    }

    public static void updateFab(Resources resources, MainViewModel mainViewModel, View fab, View stationCard, boolean streetMap) {
        show(fab, !isSearching(mainViewModel) && !isPanel(mainViewModel, "stepthrough"));
    }

    /** The route card shows on the "route" panel once a route is found; the station card then goes. */
    public static void updateRouteCard(Resources resources, MainViewModel mainViewModel, RoutingViewModel routingViewModel, View routeCard, View stationCard) {
        boolean visible = isPanel(mainViewModel, "route") && routingViewModel.getRouteResult().getValue() != null;
        show(routeCard, visible);
        if (visible) {
            show(stationCard, false);
        }
    }

    public static void updateRouteCard(View routeCard, MainViewModel mainViewModel, Resources resources) {
        show(routeCard, isPanel(mainViewModel, "route"));
    }

    public static void updateCards(Resources resources, MainViewModel mainViewModel, RoutingViewModel routingViewModel, View routeCard, View stationCard) {
        updateRouteCard(resources, mainViewModel, routingViewModel, routeCard, stationCard);
        if (routeCard == null || routeCard.getVisibility() != View.VISIBLE) {
            updateStationCard(stationCard, mainViewModel);
        }
    }

    public static void updateStationTitle(TextView titleText, String title, Context context, RoutingViewModel routingViewModel,
                                          MainViewModel mainViewModel, View stationCard) {
        if (titleText != null) {
            titleText.setText(title);
            show(titleText, title != null && !title.isEmpty());
        }
    }
}
