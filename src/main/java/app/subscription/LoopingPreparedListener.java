/*
 * Turns on looping for a media player as soon as it is prepared, so playback repeats without end.
 */
package app.subscription;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer player) {
        player.setLooping(true);
    }
}
