/*
 * Reacts to changes in the system bar insets for a purchase dialog. When the top or bottom size
 * differs from the last values seen, it stores them, asks the fragment to resize its layout,
 * resets the two subscribe click listeners and rebuilds the feature pager. The insets are returned
 * unconsumed in every case.
 */
package app.subscription;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final PurchaseDialogFragment fragment;
    public int topInset;
    public int bottomInset;

    public WindowInsetsListener(PurchaseDialogFragment fragment) {
        super();
        this.fragment = fragment;
        this.topInset = 0;
        this.bottomInset = 0;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        int bot = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        // A dispatch with unchanged sizes, for example top 63 and bottom 0 arriving twice, stops
        // here, so the pager is not rebuilt again.
        if(this.topInset == top && this.bottomInset == bot) {
            return insets;
        }
        // The sizes are stored before the presenter check, so a change that arrives while
        // presenter is null is not replayed later.
        this.topInset = top;
        this.bottomInset = bot;
        PurchaseDialogFragment fragment = this.fragment;
        Logger.debug("w", "resizeLayout");
        if(fragment.presenter != null) {
            fragment.resizeLayout(top, bot);
            // The click listeners are reset only while the fragment is attached; the pages are
            // rebuilt in either case.
            if(fragment.getActivity() != null) {
                FreeTrialController bindings = fragment.bindings;
                bindings.loadingView.setOnClickListener(new SubscribeClickListener(bindings, 0));
                bindings.contentView.setOnClickListener(new SubscribeClickListener(bindings, 1));
            }

            fragment.rebuildPages();
        }

        return insets;
    }
}
