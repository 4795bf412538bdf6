package debug;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import app.interstitial.RefreshManager;

/**
 * Ads debug overlay: counts the interstitial back-off down in the remaining-popups view, one tick
 * a second, then lets the manager start a new countdown.
 */
public final class DebugCountdown extends CountDownTimer {
    public final BlendedInterstitialManager manager;
    public final TextView view;

    public DebugCountdown(BlendedInterstitialManager manager, TextView view) {
        super(RefreshManager.getAdBackoffMillis(), 1000L);
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        view.setText("");
        manager.debugCountdown = null;
    }
}
