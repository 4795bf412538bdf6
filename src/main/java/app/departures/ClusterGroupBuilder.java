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

    /**
     * Builds one row: the mode header, then one LineView per service code in the list. Route data
     * must be loaded, and each code must resolve to a service.
     */
    public static LinearLayout addClusterGroup(Context context, RoutingViewModel routingViewModel, String str, ArrayList arrrayList) {
        Logger.debug("l", "addClusterGroup mode [" + str + "] services size [" + arrrayList.size() + "]");
        // Divides 8 by the density scale. At 320 dpi that is 8 / 2.0 = 4 px; at 160 dpi it is 8
        // px.
        int dpToPx = (int) (8.0f / (((float) Resources.getSystem().getDisplayMetrics().densityDpi) / 160.0f));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // These params replace the ones set above and add the end margin.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(0, 0, (int) context.getResources().getDimension(2131165444), 0);
        linearLayout.setLayoutParams(layoutParams);
        LinearLayout createClusterHeader = ClusterHeader.create(context, str);
        linearLayout.setBackground(context.getDrawable(2131231166));
        int z = 1;
        // Padding is in raw pixels, not scaled by density.
        linearLayout.setPadding(24, 24, 24, 24);
        linearLayout.addView(createClusterHeader);
        for (int i = 0; i < arrrayList.size(); i++) {
            String str2 = (String) arrrayList.get(i);
            Logger.debug("l", "addClusterGroup service code [" + i + "] is " + str2);
            ServiceInfo findService = ((StationGraph) routingViewModel.routeData.getValue()).findService(str2);
            LineView lineView = new LineView(context);
            lineView.setRadiusPixels(ScreenUtils.dpToPx(18.0f));
            if (routingViewModel.getRouteOptions().isIconsEnabled()) {
                String iconData = routingViewModel.getRouteOptions().getIconData(findService.name, findService.getMode());
                if (iconData != null) {
                    lineView.setIconData(iconData);
                }
            }
            lineView.setService(findService);
            ViewGroup.MarginLayoutParams layoutParams2 = new FlexboxLayout.LayoutParams(-2, -2);
            lineView.setFocusable(true);
            // Each following line view sits one step lower in z-order
            lineView.setZ((float)z);
            // A single service gets both margins. Otherwise every view gets an end margin and only
            // the first gets a start margin.
            if (arrrayList.size() == 1) {
                layoutParams2.setMarginStart(dpToPx);
                layoutParams2.setMarginEnd(dpToPx);
            } else {
                if (i != arrrayList.size() - 1) {
                    layoutParams2.setMarginEnd(dpToPx);
                } else {
                    layoutParams2.setMarginEnd(dpToPx);
                }
                // z is 1 only on the first pass.
                if (z == 1) {
                    layoutParams2.setMarginStart(dpToPx);
                }
            }
            lineView.setLayoutParams(layoutParams2);
            linearLayout.addView(lineView);
            z--;
        }
        return linearLayout;
    }
}
