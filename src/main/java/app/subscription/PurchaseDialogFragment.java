/*
 * Dialog base class for the subscription purchase screen. It reacts to billing events, pauses and
 * resumes a background video with the lifecycle, and rebuilds its feature pager when the window
 * insets change. Billing callbacks either reset the overlay and report a failure through the
 * bindings, or mark the overlay resumed when a subscription is confirmed. onAttach requires the
 * host activity to implement MapClickListener. onDestroy saves the view time and subscription
 * state, may trigger an interstitial, and removes this fragment from the manager's listeners.
 */
package app.subscription;


import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;
import com.melvovio.isubway.app.HomeActivity;

import app.interstitial.InteractionType;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

public abstract class PurchaseDialogFragment extends DialogFragment implements BillingStateListener {
    public static final int DEFAULT_INDEX = 0;

    /**
     * LayoutChangeListener compares this value with the pager's height; a mismatch posts a layout
     * follow-up.
     */
    public int pageIndex = DEFAULT_INDEX;
    public ArrayList features = new ArrayList();
    /**
     * VideoErrorListener sets this after a playback error, after which onPause and onResume leave
     * the video alone.
     */
    public boolean paused = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. AutoScrollTask and
     * LayoutChangeListener post their work through it.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    public MapClickListener host;
    public int selectedPage = 0;
    public VideoView videoView;
    public OverlayViews overlay;
    public OnboardingViewModel presenter;
    public ViewPager2 pager;
    public final WindowInsetsListener insetsListener = new WindowInsetsListener(this);
    public FreeTrialController bindings;
    public Timer scrollTimer;

    /**
     * WindowInsetsListener calls this with the new top and bottom system bar insets, just before
     * the pages are rebuilt.
     */
    public abstract void resizeLayout(int top, int bottom);

    @Override
    public final void onPurchaseError(int state) {
        Logger.debug("w", "onPurchaseError [" + state + "]");
        // Errors and user cancels both tear the overlay down; they differ only in the second flag
        // passed to showPurchaseFailure.
        this.overlay.resetAnimations();
        this.bindings.showPurchaseFailure(true, false);
    }

    @Override
    public final void onBillingSetup() {
        Logger.debug("w", "onBillingSetup");
    }

    @Override
    public final void onUserCancelled() {
        Logger.debug("w", "onUserCancelled");
        this.overlay.resetAnimations();
        this.bindings.showPurchaseFailure(true, true);
    }

    @Override
    public final void onPurchasesUpdated() {
        Logger.debug("w", "onPurchasesUpdated");
        SubscriptionManager.getInstance().getClass();
        // Setting resumed means the step-0 listener switches to the secondary animation when the
        // primary one ends.
        if (Analytics.isSubscribed()) {
            OverlayViews overlay = this.overlay;
            overlay.resumed = true;
            overlay.primaryAnimation.setRepeatCount(0);
        } else {
            this.overlay.resetAnimations();
            this.bindings.showPurchaseFailure(false, false);
        }
    }

    public final void rebuildPages() {
        try {
            // Detaching the old adapter before setting a new one makes the pager rebuild its pages
            // from scratch.
            this.pager.setAdapter(null);
            this.getChildFragmentManager();
            FeaturePagerAdapter adapter = new FeaturePagerAdapter(this);
            this.pager.setAdapter(adapter);
        } catch (Exception e) {
            // A failure is only printed. If it happens after the first line, the pager is left
            // with no adapter.
            e.printStackTrace();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = this.getActivity();

        if (activity instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener)activity).onShow(null);
        }

        // A host activity that isn't a MapClickListener makes attaching fail with
        // ClassCastException, after the optional show notification has already run.
        if(!(activity instanceof MapClickListener)) {
            throw new ClassCastException("Wrapping activity must implement " + MapClickListener.class.getSimpleName());
        }

        this.host = (MapClickListener)activity;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.requireActivity(), 2132017686);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens while the dialog is being created.
        window.requestFeature(1);
        return dialog;
    }

    @Override
    public final void onDestroy() {
        Logger.debug("w", "onDestroy");
        // Saving state and the interstitial both need a context, so they are skipped when the
        // fragment no longer has one.
        if (getContext() != null) {
            SubscriptionHelper.getInstance().getClass();
            SubscriptionHelper.saveLastViewTime(this.getContext());
            SubscriptionHelper.getInstance().getClass();
            SubscriptionHelper.saveUserSubscriptionState(this.getContext());
            HomeActivity homeActivity = SubscriptionHelper.getInstance().activity;
            if (homeActivity != null) {
                BlendedInterstitialManager.triggerInterstitial(homeActivity, InteractionType.MINOR_INTERACTION, BlendedInterstitialManager.getInstance());
            }
        }
        SubscriptionManager instance = SubscriptionManager.getInstance();
        // Locking the list as addListener does keeps this check-and-remove from interleaving with
        // another thread's add.
        synchronized (instance.listeners) {
            if (instance.listeners.contains(this)) {
                instance.listeners.remove(this);
            }
        }
        // videoView must have been set by the subclass by now, or these calls throw.
        this.videoView.stopPlayback();
        this.videoView.suspend();
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = this.getActivity();

        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // paused is set only after a video error, so a player that has failed is neither paused
        // nor restarted.
        if(!this.paused && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(!this.paused && !this.videoView.isPlaying()) {
            this.videoView.start();
        }

        Logger.debug("w", "onResume called");
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(this.getView() != null) {
            // Inset changes then reach WindowInsetsListener, which resizes the layout and rebuilds
            // the pages.
            ViewCompat.setOnApplyWindowInsetsListener(this.getView(), this.insetsListener);
        }
    }
}
