/*
 * Handles video playback errors on the purchase screen. It logs the error code, sends an analytics
 * event, and sets the fragment's paused flag so that the lifecycle callbacks stop starting or
 * pausing the video.
 */
package app.subscription;

import android.media.MediaPlayer;
import android.os.Bundle;

import app.executors.DivUtils;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final SubscriptionFragment fragment;

    public VideoErrorListener(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
        SubscriptionFragment fragment = this.fragment;
        Logger.debug("w", "video setOnErrorListener what [" + what + "]");
        Bundle bundle = new Bundle();
        bundle.putInt("errorcode", what);
        DivUtils.logAnalyticEvent("Sub_PurchaseScreen_VideoError");
        fragment.paused = true;
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }
}
