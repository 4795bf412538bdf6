package T3;

import C1.AdIdConfig;
import C1.AppLog;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import D3.CallbackAdapter;
import N.SharedState;
import t2.MessagingTaskRunnable;

/**
 * Process-wide singleton that registers the push token and turns data messages into system
 * notifications. As the OkHttp callback it also receives the registration result.
 */
public final class PushNotifier implements Callback {
  public static PushNotifier instance;

  public String pushToken;

  public NotificationHandler handler;

  public boolean registered;

  /**
   * Created lazily on the first call, starting unregistered with an empty push token.
   */
  public static PushNotifier getInstance() {
    if (instance == null) {
      PushNotifier _instance = new PushNotifier();
      _instance.registered = false;
      _instance.pushToken = "";
      instance = _instance;
    }
    return instance;
  }

  /**
   * Fetches the token on the messaging executor. The callback is attached to the completion of
   * that task.
   */
  public static void fetchToken(TokenCallback callback) {
    FirebaseMessaging messaging =
            com.google.firebase.messaging.FirebaseMessaging.c();
    messaging.getClass();
    TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
    MessagingTaskRunnable runnable = new MessagingTaskRunnable(messaging, taskCompletionSource, 0);
    messaging.f.execute(runnable);
    Task task = taskCompletionSource.getTask();
    task.addOnCompleteListener(new CallbackAdapter(callback, 19));
  }

  /**
   * Copies the known message keys into a Bundle. A key missing from the message is stored with a
   * null value rather than left out.
   */
  public static Bundle buildExtras(RemoteMessage remoteMessage) {
    Bundle bundle = new Bundle();
    bundle.putString("mxd_type", remoteMessage.getData().get("mxd_type"));

    bundle.putString("mxd_event", remoteMessage.getData().get("mxd_event"));

    bundle.putString("mxd_msg_id", remoteMessage.getData().get("mxd_msg_id"));

    bundle.putString("mxd_title", remoteMessage.getData().get("mxd_title"));

    bundle.putString("mxd_body", remoteMessage.getData().get("mxd_body"));

    bundle.putString("mxd_action", remoteMessage.getData().get("mxd_action"));

    bundle.putString("mxd_doc_url", remoteMessage.getData().get("mxd_doc_url"));

    bundle.putString("mxd_deeplink", remoteMessage.getData().get("mxd_deeplink"));

    bundle.putString("mx_positive_button", remoteMessage.getData().get("mx_positive_button"));

    bundle.putString("mx_positive_button", remoteMessage.getData().get("mx_positive_button"));

    bundle.putString("mx_deeplink_url", remoteMessage.getData().get("mx_deeplink_url"));

    return bundle;
  }

  /**
   * Given a Firebase remote message creates and displays a system notification for
   * delivering that notification to the user.
   */
  public static void showNotification(FragmentActivity context, RemoteMessage remoteMessage) {
    int smallIcon;
    AppLog.info("T3.e", "showLocalNotificationToUser");
    if (context == null) {
      AppLog.warn("T3.e", "context null");
      return;
    }
    // Messages without mxd_type or mxd_msg_id are dropped before anything is built.
    if (remoteMessage.getData() == null
        || remoteMessage.getData().get("mxd_type") == null
        || remoteMessage.getData().get("mxd_msg_id") == null) {
      AppLog.warn("T3.e", "remote message null or invalid");
      return;
    }

    Bundle logBundle = new Bundle();
    logBundle.putString("messageid", remoteMessage.getData().get("mxd_msg_id"));
    logBundle.putString("type", remoteMessage.getData().get("mxd_type"));
    AppLog.info("g", "Handler null, try to call directly");

    Log.d("T3.e", "logging id [" + remoteMessage.getData().get("mxd_msg_id") + "]");
    // By default a tap opens the configured "intent" URI. It carries the message fields as the
    // intentRemoteMessage bundle that NotificationHandler.handleIntent looks for.
    Intent intent =
        new Intent("android.intent.action.VIEW",
                Uri.parse(AdIdConfig.getValue(context, "intent")));
    intent.putExtra("intentRemoteMessage", buildExtras(remoteMessage));
    Log.d("T3.e", "intent url = " + AdIdConfig.getValue(context, "intent"));
    // Every message uses request code 0 and the same URI, so the system treats these pending
    // intents as one.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 0, intent, 201326592);
    if ("MONITOR".equalsIgnoreCase(remoteMessage.getData().get("mxd_type"))) {
      Intent intentL = new Intent("android.intent.action.VIEW");
      intentL.setData(
          Uri.parse(
              AdIdConfig.getValue(context, "scheme")
                  + "://"
                  + remoteMessage.getData().get("mxd_action")));
      AppLog.info("T3.e", "updated intent for = MONITOR");
      pendingIntent =
          PendingIntent.getActivity(context, 0, intentL, 201326592);
    }

    String channel_id =
            AdIdConfig.getValue(
                    context, "channel");

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(2);
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channel_id)
            .setContentTitle(remoteMessage.getData().get("mxd_title"))
            .setContentText(remoteMessage.getData().get("mxd_body"))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setStyle(
                new NotificationCompat.BigTextStyle()
                    .bigText(remoteMessage.getData().get("mxd_body")));

    String messageId = remoteMessage.getData().get("mxd_msg_id");
    Intent notificationCancelledIntent = new Intent(context,
            NotificationCancelReceiver.class);
    notificationCancelledIntent.setAction("notification_cancelled");
    notificationCancelledIntent.putExtra("messageid", messageId);

    // Dismissing the notification broadcasts its message id to NotificationCancelReceiver.
    PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context,
        0,
        notificationCancelledIntent, 335544320
    );

    builder = builder.setDeleteIntent(pendingCancelIntent);
    builder = builder.setChannelId(channel_id);

    // MONITOR messages are grouped and moved to the line channel when one is configured. An empty
    // value keeps the default channel.
    if ("MONITOR".equalsIgnoreCase(remoteMessage.getData().get("mxd_type"))) {
      builder.setGroup("linestatus");
      String linechannel =
              AdIdConfig.getValue(context, "linechannel");
      if (linechannel.length() > 0) {
        builder = builder.setChannelId(linechannel);
      }
    }

    // The stored colour is used only if it still resolves as a resource. getResourceName throws
    // for an unknown id, including the default 0, and that selects the built-in colour.
    int color =
        context
            .getSharedPreferences("longbow", 0)
            .getInt("colour", 0);
    Resources resources = context.getResources();
    try {
      resources.getResourceName(color);
      builder.setColor(color);
    } catch (Resources.NotFoundException e) {
      builder.setColor(context.getResources().getColor(2131100605));
    }
    int icon =
        context
            .getSharedPreferences("longbow", 0)
            .getInt("icon", 0);
    // An icon of 0 means none was stored, so it goes straight to the fallback icon.
    if (icon != 0) {
      Resources res = context.getResources();
      try {
        res.getResourceName(icon);
        smallIcon = icon;
        builder = builder.setSmallIcon(smallIcon);
      } catch (Resources.NotFoundException e) {
        builder = builder.setSmallIcon(2131231019);
      }
    } else {
      smallIcon = 2131231019;
      builder = builder.setSmallIcon(smallIcon);
    }

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService("notification");
    // The message id also serves as the notification id, so a repeated id replaces the earlier
    // notification. A non-numeric id throws NumberFormatException.
    if (notificationManager != null && remoteMessage.getData().get("mxd_msg_id") != null) {
      AppLog.info("T3.e", "Displaying a notification to user");
      notificationManager.notify(
          Integer.valueOf(remoteMessage.getData().get("mxd_msg_id")), builder.build());
    }
  }

  @Override
  public final void onFailure(Call call, IOException e) {
    // A failed registration clears registered. Whether a handler is set only affects logging.
    AppLog.warn("T3.e", "Firebase Token register with Skylark failed");
    this.registered = false;
    e.printStackTrace();
    if (this.handler != null) {
      AppLog.info("h", "onPushRegisterFail");
    }
  }

  @Override
  public final void onResponse(Call call, Response response) {
    AppLog.info("T3.e", "onResponse [" + response.toString() + "]");
    try {
      // Close failures are printed and ignored so that the token fetch below still runs.
      response.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Every HTTP response, whatever its status code, triggers another token fetch with this
    // notifier and the call.
    fetchToken(new SharedState(this, call));
  }
}
