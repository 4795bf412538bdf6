package app.route;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * The route sheet's observers. Kind 0 the half-expanded height, 1 the sheet state, 2 the routes
 * found (the first becomes the route result), 3 the time picker's refresh, 4 the route result, 5
 * and 6 the chip texts, 7 the network while the sheet waits to bind, 8 the network for updateRoute.
 */
public final class RouteResultsObserver implements Observer<Object> {
    public final RouteResultsFragment fragment;
    public final int kind;

    public RouteResultsObserver(RouteResultsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                fragment.updatePeekHeight();
                break;
            case 1:
                fragment.onSheetStateChange(((Integer) value).floatValue());
                break;
            case 2:
                List routes = (List) value;
                fragment.routeViewModel.getRouteResult().setValue(routes == null || routes.isEmpty() ? null : routes.get(0));
                break;
            case 3:
                // Taken back to FALSE so that a later sheet does not refresh on the old value.
                if (Boolean.TRUE.equals(value)) {
                    fragment.timePickerViewModel.refreshLiveData.setValue(Boolean.FALSE);
                    fragment.updateTimeStrings();
                    fragment.startLoading();
                }
                break;
            case 4:
                fragment.updateRouteTitleText();
                break;
            case 5:
            case 6:
                fragment.updateTimePickerUi();
                break;
            case 7:
                if (value != null) {
                    fragment.routeViewModel.routeData.removeObserver(this);
                    fragment.bindViewModels();
                }
                break;
            default:
                fragment.updateRoute();
                break;
        }
    }
}
