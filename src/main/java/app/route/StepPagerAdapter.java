/*
 * The pager adapter for RouteFragment's step-through. Each page is a new RouteLegFragment that
 * receives its index as the position argument. The count is read on every call from the host's
 * stepsModel.legs, so that list must be set before the adapter is used.
 */
package app.route;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;


/**
 * Needs a RouteFragment host and makes one RouteLegFragment per entry in legs. The premium
 * feature pages, once kind 1 here, are app.subscription.FeaturePagerAdapter.
 */
public final class StepPagerAdapter extends FragmentStateAdapter {
    public final int kind;
    public final Fragment host;

    public StepPagerAdapter(Fragment fragment, int kind) {
        super(fragment);
        this.kind = kind;
        this.host = fragment;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int i) {
        // Every kind takes the default branch.
        switch (this.kind) {
            default:
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                RouteLegFragment routeLegFragment = new RouteLegFragment();
                routeLegFragment.setArguments(bundle);
                return routeLegFragment;
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            default:
                // With 3 JSON legs, the list and so the count is 4.
                return ((RouteFragment) this.host).stepsModel.legs.size();
        }
    }
}
