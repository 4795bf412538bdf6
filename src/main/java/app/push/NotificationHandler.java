/*
 * Turns a launch intent carrying a remote-message bundle into a stored intent for
 * InternalNotificationActivity, and later starts that intent from an activity. The single instance
 * is linked both ways with the PushNotifier singleton: handleIntent marks the notifier pending and
 * calls the notifier's listener, and PushNotifier.execute(Activity) clears that flag and calls
 * openNotification. handleIntent must succeed first, since pendingIntent starts null and
 * openNotification does nothing until it is set. createTestMessage builds synthetic remote
 * messages for exercising this path, numbering each one with counter.
 */
package app.push;

import app.subscription.Logger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.isubway.app.AppActivityHolder;
import com.melvovio.notifications.InternalNotificationActivity;

import java.util.HashMap;
import java.util.Map;

import core.AppHolder;
import push.NotificationFailureDialog;
import app.metro.MetroNetwork;

public final class NotificationHandler {

  public static NotificationHandler instance;

  public PushNotifier pushManager;

  /**
   * Set only by handleIntent and never cleared here, so a later openNotification call starts the
   * same notification intent again.
   */
  public Intent pendingIntent;

  /**
   * Number shown in test message titles and bodies; starts at 1 and grows by one per
   * createTestMessage call.
   */
  public int counter;

  /**
   * Only whether it is null is read: when non-null, an unsupported deep link shows a
   * NotificationFailureDialog.
   */
  public MetroNetwork failureCallback;

  public NewNotificationListener listener;

  public static NotificationHandler getInstance() {
    if (instance == null) {
      NotificationHandler _instance = new NotificationHandler();
      _instance.counter = 1;
      _instance.pushManager = PushNotifier.getInstance();
      // Back-reference that lets PushNotifier.execute(Activity) reach openNotification.
      _instance.pushManager.handler = _instance;
      instance = _instance;
    }

    return instance;
  }

  public final void openNotification(Activity activity) {
    // Intent stored by handleIntent
    Intent intent = this.pendingIntent;
    if (intent != null) {
      // The remote-message bundle that handleIntent stored in the intent; its mxd_type value
      // decides whether the deep-link check below runs.
      Bundle bundle = intent.getBundleExtra("intentRemoteMessage");

      String tag = bundle.getString("mxd_type");

      if ("URL".equals(tag)) {}

      if ("DEEPLINK".equals(tag)) {

        String deepLink = bundle.getString("mxd_deeplink");

        PackageManager packageManager = activity.getPackageManager();

        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));

        // resolveActivity yields null when no installed activity handles a VIEW intent for this
        // URI, so an unsupported link stops here without starting anything.
        if (viewIntent.resolveActivity(packageManager) == null) {
          Logger.warn(
              "h", "remote message is to a deep link we do not support");

          if (this.failureCallback != null) {
            AppActivityHolder appActivityHolder =
                    AppHolder.Instance.navigator;
            NotificationFailureDialog notificationFailureDialog = new NotificationFailureDialog();
            notificationFailureDialog.show(appActivityHolder.fragmentManager, "notificationFailure");
          }
          return;
        }
        Logger.warn(
                "h", "remote message is to a deep link we support");
      }

      if ("DEEPLINK".equals(tag)) {}

      // A supported deep link is only checked, not opened directly: the intent started is the
      // stored InternalNotificationActivity intent.
      activity.startActivity(this.pendingIntent);
    }
  }

  public final RemoteMessage createTestMessage(FragmentActivity context, String tag, String url) {
    Map<String, String> data = new HashMap<>();
    data.put("mxd_type", tag);
    data.put("mxd_event", "test_analytic");
    data.put("mxd_msg_id", "4");
    data.put("mxd_title", "Test Notification Title " + counter);
    data.put("mxd_body", "Test Notification Body " + counter);
    data.put("mxd_action", "linestatus");
    data.put("mx_positive_button", "open");
    data.put("mx_negative_button", "cancel");
    // A caller URL replaces the default document URL only for the URL tag; with tag DEEPLINK and
    // url "x", the fixed document URL stays and mxd_deeplink becomes "x".
    if (url != null && tag.equals("URL")) {
      data.put("mxd_doc_url", url);
    } else {
      data.put("mxd_doc_url", "https://www.transit-maps.example");
    }

    if (url != null && tag.equals("DEEPLINK")) {
      data.put("mxd_deeplink", url);
    } else {
      // Without a caller URL, the deep link is the configured intent base with "/map" appended.
      data.put("mxd_deeplink", AdIdConfig.getValue(context, "intent") + "/map");
    }
    data.put("mx_deeplink_url", "https://www.transit-maps.example");
    Bundle bundle = new Bundle();
    Map<String, String> data2 = new ArrayMap<>();
    if (TextUtils.isEmpty("device")) {
      throw new IllegalArgumentException("Invalid to: device");
    }

    bundle.putString("google.to", "device");

    bundle.putString("google.message_id", "id");

    bundle.putString("message_type", "SIMPLE");
    data2.clear();
    data2.putAll(data);
    // Incremented after the title and body are filled, so the first message reads "Test
    // Notification Title 1" and the next one uses 2.
    counter++;
    Bundle bundle2 = new Bundle();
    for (Map.Entry<String, String> entry : data2.entrySet()) {
      bundle2.putString(entry.getKey(), entry.getValue());
    }
    // The google.* and message_type entries are copied after the data entries, so they win over
    // any data key of the same name.
    bundle2.putAll(bundle);
    bundle.remove("from");
    return new RemoteMessage(bundle2);
  }

  /**
   * Prepares the internal notification screen intent when the given intent carries a remote
   * message.
   */
  public final boolean handleIntent(FragmentActivity activity, Intent intent) {
    Bundle remoteMessage;
    Logger.info("h", "handleIntent");
    // An intent without an action, or without the intentRemoteMessage extra, is rejected and
    // leaves pendingIntent unchanged.
    if (intent == null
        || intent.getAction() == null
        || intent.getExtras() == null
        || !intent.getExtras().containsKey("intentRemoteMessage")) {
      return false;
    }

    // getBundle gives null when the value under the key is not a Bundle, which also ends in false.
    remoteMessage = intent.getExtras().getBundle("intentRemoteMessage");
    if (remoteMessage != null) {
      Logger.info(
              "h", "received with title [" + remoteMessage.getString("mxd_title") + "]");
      // A new intent replaces any earlier pending one, so only the latest notification is kept for
      // opening.
      this.pendingIntent = new Intent();
      this.pendingIntent.setClass(activity, InternalNotificationActivity.class);
      this.pendingIntent.putExtra("custom_image_layout", 0);
      this.pendingIntent.putExtra("custom_text_layout", 0);
      this.pendingIntent.putExtra("intentRemoteMessage", remoteMessage);
      this.pendingIntent.setFlags(335544320);
      Logger.info("h", "logging id [" + remoteMessage.getString("mxd_msg_id") + "]");
      Bundle logBundle = new Bundle();
      logBundle.putString("messageid", remoteMessage.getString("mxd_msg_id"));
      logBundle.putString("type", remoteMessage.getString("mxd_type"));
      Logger.info("g", "Handler null, try to call directly");
      // Marks the notifier so the main screen calls PushNotifier.execute(Activity), which clears
      // the flag and opens pendingIntent.
      this.pushManager.pending = true;
      // The listener comes from the notifier, not from this class's own listener field.
      NewNotificationListener listener = this.pushManager.notificationListener;
      if (listener != null) {
        listener.onNewNotification();
      }

        return true;
    }
    return false;
  }
}
