/*
 * Relays ViewPager2 paging events to RouteFragment. A page selection calls selectStep, which
 * updates the paging buttons and publishes that leg's map JSON.
 */
package app.route;

import androidx.viewpager2.widget.ViewPager2;

import app.subscription.Logger;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final RouteFragment owner;
    /**
     * This is true from the start of a drag until the pager goes idle. The settling state leaves
     * it unchanged.
     */
    public boolean dragging = false;

    public PageChangeListener(RouteFragment routeFragment) {
        super();
        this.owner = routeFragment;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrollStateChanged(int i) {
        Logger.log("U", "onPageScrollStateChanged [" + i + "]");
        // In ViewPager2, state 0 is idle and 1 is dragging.
        if (i == 0 && this.dragging) {
            this.dragging = false;
        }
        if (i == 1) {
            this.dragging = true;
        }
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageScrolled(int i, float f, int i2) {
        Logger.log("U", "onPageScrolled [" + i + "]");
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int i) {
        Logger.log("U", "onPageSelected [" + i + "]");
        this.owner.selectStep(i);
    }
}
