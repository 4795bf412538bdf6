/*
 * Builds one horizontal row for a cluster of services: a mode header from ClusterHeader first,
 * then one LineView for each service code, each looked up in the loaded StationGraph and given the
 * shared margin. The row is returned without a parent, so the caller decides where it goes.
 */
package app.departures;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.jobs.ServiceInfo;
import app.jobs.StationGraph;
import app.subscription.Logger;
import app.routing.RoutingViewModel;
import app.search.ClusterHeader;
import app.util.ScreenUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.melvovio.isubway.view.LineView;

import java.util.ArrayList;

public final class ClusterGroupBuilder {

    public static LinearLayout addClusterGroup(Context context, RoutingViewModel routingViewModel, String mode, ArrayList serviceCodes) {
        Logger.debug("l", "addClusterGroup mode [" + mode + "] services size [" + serviceCodes.size() + "]");
        // Divides 8 by the density factor densityDpi/160 and truncates the result; at 480 dpi the
        // factor is 3.0, so 8/3 = 2.67 becomes 2.
        int margin = (int) (8.0f / (((float) Resources.getSystem().getDisplayMetrics().densityDpi) / 160.0f));
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        row.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
        rowParams.setMargins(0, 0, (int) context.getResources().getDimension(2131165444), 0);
        // These params replace the ones set just above, so the row keeps the end margin read from
        // the dimension resource.
        row.setLayoutParams(rowParams);
        LinearLayout header = ClusterHeader.create(context, mode);
        row.setBackground(context.getDrawable(2131231166));
        int zOrder = 1;
        // Padding is in raw pixels and is not scaled by density.
        row.setPadding(24, 24, 24, 24);
        row.addView(header);
        for (int i = 0; i < serviceCodes.size(); i++) {
            String serviceCode = (String) serviceCodes.get(i);
            Logger.debug("l", "addClusterGroup service code [" + i + "] is " + serviceCode);
            // routeData must already hold a StationGraph; each code is resolved through its
            // findService.
            ServiceInfo service = ((StationGraph) routingViewModel.routeData.getValue()).findService(serviceCode);
            LineView lineView = new LineView(context);
            lineView.setRadiusPixels(ScreenUtils.dpToPx(18.0f));
            // The icon is applied only when icons are enabled and getIconData returns non-null;
            // otherwise the LineView keeps its default look.
            if (routingViewModel.getRouteOptions().isIconsEnabled()) {
                String iconData = routingViewModel.getRouteOptions().getIconData(service.name, service.getMode());
                if (iconData != null) {
                    lineView.setIconData(iconData);
                }
            }
            lineView.setService(service);
            ViewGroup.MarginLayoutParams lineParams = new FlexboxLayout.LayoutParams(-2, -2);
            lineView.setFocusable(true);
            // Each following line view sits one step lower in z-order
            lineView.setZ((float)zOrder);
            // Every view gets the end margin and only the first gets the start margin; with three
            // codes, the start margin is set on index 0 only.
            if (serviceCodes.size() == 1) {
                lineParams.setMarginStart(margin);
                lineParams.setMarginEnd(margin);
            } else {
                if (i != serviceCodes.size() - 1) {
                    lineParams.setMarginEnd(margin);
                } else {
                    lineParams.setMarginEnd(margin);
                }
                // zOrder is 1 only on the first pass.
                if (zOrder == 1) {
                    lineParams.setMarginStart(margin);
                }
            }
            lineView.setLayoutParams(lineParams);
            row.addView(lineView);
            zOrder--;
        }
        return row;
    }
}
