package app.subscription;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Timer;

import app.executors.DivUtils;
import app.task.ActionRunnable;

public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final SubscriptionFragment fragment;
    public final ViewPager2 pager;

    public PageChangeCallback(SubscriptionFragment fragment, ViewPager2 viewPager) {
        super();
        this.fragment = fragment;
        this.pager = viewPager;
    }

    @Override public final void onPageScrollStateChanged(int state) {
        SubscriptionFragment fragment = this.fragment;
        // State 1 is SCROLL_STATE_DRAGGING, so a user drag cancels auto-scrolling.
        if(state == 1) {
            Timer timer = fragment.scrollTimer;
            if(timer != null) {
                timer.cancel();
                fragment.scrollTimer = null;
                return;
            }
        }

        // State 0 is SCROLL_STATE_IDLE. Once idle with no timer, auto-scrolling restarts: first
        // after 2500 ms, then every 2500 ms.
        if(state == 0 && fragment.scrollTimer == null) {
            ViewPager2 pager = this.pager;
            ActionRunnable pageSwitchTask = new ActionRunnable(10, fragment, pager);

            fragment.scrollTimer = new Timer();

            fragment.scrollTimer.schedule(new AutoScrollTask(fragment, pageSwitchTask), 2500L, 2500L);
        }
    }

    @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public final void onPageSelected(int position) {
        SubscriptionFragment fragment = this.fragment;
        fragment.selectedPage = position;
        // features must have an entry for every page position, or get throws
        // IndexOutOfBoundsException.
        PlanItem feature = (PlanItem)fragment.features.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("name", feature.name);
        DivUtils.logAnalyticEvent("Sub_PurchaseScreen_FeatureDetails");
    }
}
