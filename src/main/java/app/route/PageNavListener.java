/*
 * Handles clicks on the step-through's paging buttons, with mode choosing the action. Each action
 * moves the owner's pager, and the resulting page change reaches selectStep through
 * PageChangeListener.
 */
package app.route;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class PageNavListener implements View.OnClickListener {
    public final RouteFragment owner;

    public PageNavListener(RouteFragment routeFragment, int i) {
        this.mode = i;
        this.owner = routeFragment;
    }

    /**
     * 0 steps back, 1 steps forward, and any other value returns to the first page.
     */
    public final int mode;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                RouteFragment routeFragment = this.owner;
                // Back stops at the first page, so a tap on page 0 does nothing.
                if (routeFragment.pager.getCurrentItem() <= 0) {
                    break;
                } else {
                    ViewPager2 viewPager2 = routeFragment.pager;
                    viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
                    break;
                }
            case 1:
                RouteFragment routeFragment2 = this.owner;
                // Forward stops at the last index. With 4 pages, a tap on page 3 does nothing.
                if (routeFragment2.pager.getCurrentItem() < routeFragment2.adapter.getItemCount() - 1) {
                    ViewPager2 nextPager = routeFragment2.pager;
                    nextPager.setCurrentItem(nextPager.getCurrentItem() + 1);
                    break;
                }
                break;
            default:
                this.owner.pager.setCurrentItem(0);
                break;
        }
    }
}
