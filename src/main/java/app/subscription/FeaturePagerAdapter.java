package app.subscription;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Needs a PurchaseDialogFragment host and makes one page per feature (split from
 * app.route.StepPagerAdapter, where it was kind 1).
 */
public final class FeaturePagerAdapter extends FragmentStateAdapter {
    public final Fragment host;

    public FeaturePagerAdapter(Fragment fragment) {
        super(fragment);
        this.host = fragment;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int i) {
        PurchaseDialogFragment purchaseDialogFragment = (PurchaseDialogFragment) this.host;
        Logger.debug("w", "getItem height [" + purchaseDialogFragment.pager.getHeight() + "]");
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

    @Override
    public final int getItemCount() {
        return ((PurchaseDialogFragment) this.host).features.size();
    }
}
