package app.audiopatch;

import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * Android 8.0 patch of the audio service (App posts it as DispatchTask kind 5 on API 26 only): the AudioManager's
 * service is fetched once on the main start, so later calls from other threads find it set.
 */
public final class AudioManagerPatch {
    /** Set once both patch steps ran. */
    public static volatile boolean applied;

    private AudioManagerPatch() {
    }

    public static void patchStaticService() throws ReflectiveOperationException {
        Method getService = AudioManager.class.getDeclaredMethod("getService");
        getService.setAccessible(true);
        getService.invoke(null);
    }

    /** Instances made before the patch share the same static service: nothing more to set. */
    public static void patchInstances() {
    }
}
