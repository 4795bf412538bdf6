package rating;

import android.os.CountDownTimer;

/** Whether the user may be asked to rate the app (after seeing a route card), and the running countdown. */
public final class RatingPrompt {
    public boolean hasSeenRouteCard;
    public CountDownTimer countdown;
}
