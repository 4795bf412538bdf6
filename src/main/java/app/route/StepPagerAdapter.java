package app.route;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.subscription.FeatureInfoFragment;
import app.subscription.InfoFragment;
import app.subscription.Logger2;
import app.subscription.PlanItem;
import app.subscription.PurchaseDialogFragment;

/**
 * Kind 0 needs a RouteFragment host and makes one RouteLegFragment per entry in legs. Any other
 * kind needs a PurchaseDialogFragment host and makes one page per feature.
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
        switch (this.kind) {
            case 0:
                Bundle bundle = new Bundle();
                // The leg page receives only its index, under the "position" argument.
                bundle.putInt("position", i);
                RouteLegFragment routeLegFragment = new RouteLegFragment();
                routeLegFragment.setArguments(bundle);
                return routeLegFragment;
            default:
                PurchaseDialogFragment purchaseDialogFragment = (PurchaseDialogFragment) this.host;
                Logger2.debug("w", "getItem height [" + purchaseDialogFragment.pager.getHeight() + "]");
                PlanItem planItem = (PlanItem) purchaseDialogFragment.features.get(i);
                // The pager height is read when the page is created. If the pager has not been
                // laid out yet, 0 is passed on.
                int height = purchaseDialogFragment.pager.getHeight();
                int drawable = planItem.drawableRes;
                int text = planItem.textRes;
                int title = planItem.titleRes;
                // A positive drawable resource selects FeatureInfoFragment. Zero or a negative
                // value gives InfoFragment, which has no "drawable" argument.
                if (drawable > 0) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("drawable", drawable);
                    bundle2.putInt("title", title);
                    bundle2.putInt("text", text);
                    bundle2.putInt("height", height);
                    FeatureInfoFragment featureInfoFragment = new FeatureInfoFragment();
                    featureInfoFragment.setArguments(bundle2);
                    return featureInfoFragment;
                }
                Bundle bundle3 = new Bundle();
                bundle3.putInt("title", title);
                bundle3.putInt("text", text);
                bundle3.putInt("height", height);
                InfoFragment infoFragment = new InfoFragment();
                infoFragment.setArguments(bundle3);
                return infoFragment;
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                // This adapter is built only after stepsModel.legs has been assigned, so the list
                // is non-null here.
                return ((RouteFragment) this.host).stepsModel.legs.size();
            default:
                return ((PurchaseDialogFragment) this.host).features.size();
        }
    }
}
