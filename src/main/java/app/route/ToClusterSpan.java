/*
 * A clickable text span for the route's destination cluster, paired with FromClusterSpan. A tap
 * sets the routing target to TO, and the text is drawn bold with no underline.
 */
package app.route;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import core.AppHolder;
import app.subscription.Logger;
import app.routing.RoutingViewModel;

public final class ToClusterSpan extends ClickableSpan {
    public final RouteResultsFragment owner;

    public ToClusterSpan(RouteResultsFragment routeResultsFragment) {
        super();
        this.owner = routeResultsFragment;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(@NonNull View view) {
        Logger.info("P", "Tapped to cluster on route");
        RouteResultsFragment routeResultsFragment = this.owner;
        // The tap is ignored unless the route fragment is the sheet's active one.
        if ("route".equals(routeResultsFragment.sheetViewModel.activeFragment().getValue())) {
            routeResultsFragment.routeViewModel.getTargetState().setValue(RoutingViewModel.Direction.TO);
            AppHolder.Instance.navigator.trackClusterTap();
        }
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Turns off the underline that ClickableSpan's default drawing adds, while keeping its
        // link color.
        textPaint.setUnderlineText(false);
        textPaint.setFakeBoldText(true);
    }
}
