package rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.content.Context;

import java.lang.ref.WeakReference;

import app.subscription.Logger;

/**
 * Counts down while the user stays on the map; at the end it notes the time in RatingPrefs and
 * opens the app's store page for a rating. Any interaction cancels it first.
 */
public final class RatingCountdown extends CountDownTimer {
    private static final long DELAY_MILLIS = 10000L;
    private final RatingPrompt prompt;
    private final WeakReference<? extends Activity> activityRef;

    public RatingCountdown(RatingPrompt prompt, WeakReference<? extends Activity> activityRef) {
        super(DELAY_MILLIS, DELAY_MILLIS);
        this.prompt = prompt;
        this.activityRef = activityRef;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        prompt.countdown = null;
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE).edit().putLong("lastRatingDateTime", System.currentTimeMillis()).apply();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Logger.warn("b", "no store app for the rating prompt");
        }
    }
}
