/*
 * Content observer that tracks the music stream volume as a fraction from 0 to 1. On each change
 * it recomputes the level and, only when the level differs from the last stored one, saves it and
 * pushes it to every session in the registry. Each push runs "setDeviceVolume" in the session's
 * WebView, passing the volume and that session's id.
 */
package volume;

import events.EventLogger;

import state.DeviceVolumeState;

import session.Session;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.webkit.WebView;

import core.ScriptInvoker;
import core.SessionRegistry;

import publisher.WebViewPublisher;

import java.util.Collections;
import java.util.Iterator;

public final class VolumeObserver extends ContentObserver {
   /**
    * Last reported level; it is 0.0 until the first change is seen.
    */
   public float volume;
   public final Context context;
   public final AudioManager audioManager;
   public final EventLogger volumeSource;
   public final DeviceVolumeState deviceState;

   public VolumeObserver(Handler handler, Context context, EventLogger volumeSource, DeviceVolumeState deviceState) {
      super(handler);
      this.context = context;
      // The "audio" system service is the AudioManager.
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.volumeSource = volumeSource;
      this.deviceState = deviceState;
   }

   public final float currentVolume() {
      AudioManager audioManager = this.audioManager;
      // Stream 3 is AudioManager.STREAM_MUSIC.
      int streamVolume = audioManager.getStreamVolume(3);
      int maxVolume = audioManager.getStreamMaxVolume(3);
      float level;
      // Zero or negative readings give 0.0; 7 of 15 gives about 0.467, and any reading above the
      // maximum is capped at 1.0.
      if (maxVolume > 0 && streamVolume > 0) {
         level = (float)streamVolume / (float)maxVolume;
         if (level > 1.0F) {
            level = 1.0F;
         }
      } else {
         level = 0.0F;
      }

      return level;
   }

   public final void notifyVolumeChanged() {
      float volume = this.volume;
      DeviceVolumeState deviceState = this.deviceState;
      deviceState.volume = volume;
      // The global registry is attached lazily, the first time a notification is sent.
      if (deviceState.registry == null) {
         deviceState.registry = SessionRegistry.INSTANCE;
      }

      // Iterates a read-only view of the registry's sessions.
      Iterator iterator = Collections.unmodifiableCollection(((SessionRegistry)deviceState.registry).sessions).iterator();

      while(iterator.hasNext()) {
         Object[] args = new Object[2];
         WebViewPublisher publisher = ((Session)iterator.next()).publisher;
         ScriptInvoker invoker = ScriptInvoker.INSTANCE;
         WebView webView = publisher.getWebView();
         args[0] = volume;
         args[1] = publisher.sessionId;
         // Every session receives the same volume, with its own session id as the second argument.
         invoker.invoke(webView, "setDeviceVolume", args);
      }

   }

   @Override
   public final void onChange(boolean selfChange) {
      super.onChange(selfChange);
      float current = this.currentVolume();
      // Exact float comparison: any difference triggers a push, and an unchanged level sends
      // nothing.
      if (current != this.volume) {
         this.volume = current;
         this.notifyVolumeChanged();
      }

   }
}
