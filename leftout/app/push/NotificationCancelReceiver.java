/*
 * Abstract broadcast receiver base that adds no members of its own.
 */
package app.push;

import android.content.BroadcastReceiver;

public abstract class NotificationCancelReceiver extends BroadcastReceiver {
}
