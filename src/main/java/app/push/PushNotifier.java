package app.push;

import app.subscription.Logger;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import com.melvovio.notifications.NotificationDeleteBroadcastReciever;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.core.SharedState;
import app.util.ScreenUtils;
import app.jobs.CallbackAdapter;
import app.metro.MetroNetwork;
import registration.RegistrationCheck;

/**
 * Process-wide singleton that registers the push token and turns data messages into system
 * notifications. As the OkHttp callback it also receives the registration result.
 */
public final class PushNotifier implements Callback {
  public static final String TAG = "T3.e";

  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static PushNotifier instance;

  /** The main screen's in-app web view that http links of a push open in. */
  public MetroNetwork urlCallback;

  /** Told when a newer push is opened (the open notification dialog). */
  public NewNotificationListener notificationListener;

  public String deviceType;

  /** Set while a registration is on its way to the push server. */
  public boolean sending;

  /** Set when a tapped push waits for the main screen to open it. */
  public boolean pending;

  public boolean lastConsumed;

  public SharedPreferences storage;

  public String userAgent;

  public NotificationHandler handler;

  public boolean registered;

  /**
   * Created lazily on the first call, starting unregistered with an empty user agent.
   */
  public static PushNotifier getInstance() {
    if (instance == null) {
      PushNotifier _instance = new PushNotifier();
      _instance.registered = false;
      _instance.userAgent = "";
      instance = _instance;
    }
    return instance;
  }

  /**
   * Fetches the current token. The callback is attached to the completion of that task.
   */
  public static void fetchToken(TokenCallback callback) {
    Task task = FirebaseMessaging.getInstance().getToken();
    task.addOnCompleteListener(new CallbackAdapter(callback, 19));
  }

  /** Runs the task on the push executor, one at a time. */
  public void execute(Runnable task) {
    executor.execute(task);
  }

  /**
   * Keeps the push preferences ("longbow") and the notification handler ready; the registration
   * request's User-Agent is the app's.
   */
  public static void setUp(Context context) {
    getInstance().storage = context.getSharedPreferences("longbow", Context.MODE_PRIVATE);
    getInstance().userAgent = ScreenUtils.getUserAgent(context);
    NotificationHandler.getInstance();
  }

  /** Checks in the background whether the push server needs the current token. */
  public void register(Context context) {
    execute(new RegistrationCheck(this, context.getApplicationContext()));
  }

  /** Opens the tapped push that waits for the main screen. */
  public void execute(Activity activity) {
    pending = false;
    handler.openNotification(activity);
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

    bundle.putString("mx_negative_button", remoteMessage.getData().get("mx_negative_button"));

    bundle.putString("mx_deeplink_url", remoteMessage.getData().get("mx_deeplink_url"));

    return bundle;
  }

  /**
   * Given a Firebase remote message creates and displays a system notification for
   * delivering that notification to the user.
   */
  public static void showNotification(Context context, RemoteMessage remoteMessage) {
    int smallIcon;
    Logger.info("T3.e", "showLocalNotificationToUser");
    if (context == null) {
      Logger.warn("T3.e", "context null");
      return;
    }
    // Messages without mxd_type or mxd_msg_id are dropped before anything is built.
    if (remoteMessage.getData() == null
        || remoteMessage.getData().get("mxd_type") == null
        || remoteMessage.getData().get("mxd_msg_id") == null) {
      Logger.warn("T3.e", "remote message null or invalid");
      return;
    }

    Bundle logBundle = new Bundle();
    logBundle.putString("messageid", remoteMessage.getData().get("mxd_msg_id"));
    logBundle.putString("type", remoteMessage.getData().get("mxd_type"));
    Logger.info("g", "Handler null, try to call directly");

    Log.d("T3.e", "logging id [" + remoteMessage.getData().get("mxd_msg_id") + "]");
    // By default a tap opens the configured "intent" URI. It carries the message fields as the
    // intentRemoteMessage bundle that NotificationHandler.handleIntent looks for.
    Intent intent =
        new Intent("android.intent.action.VIEW",
                Uri.parse(AdIdConfig.getValue(context, "intent")));
    intent.putExtra("intentRemoteMessage", buildExtras(remoteMessage));
    Log.d("T3.e", "intent url = " + AdIdConfig.getValue(context, "intent"));
    // The message id is the request code, so each message keeps its own pending intents.
    int requestCode = Integer.valueOf(remoteMessage.getData().get("mxd_msg_id"));
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, 201326592);
    if ("MONITOR".equalsIgnoreCase(remoteMessage.getData().get("mxd_type"))) {
      Intent intentL = new Intent("android.intent.action.VIEW");
      intentL.setData(
          Uri.parse(
              AdIdConfig.getValue(context, "scheme")
                  + "://"
                  + remoteMessage.getData().get("mxd_action")));
      Logger.info("T3.e", "updated intent for = MONITOR");
      pendingIntent =
          PendingIntent.getActivity(context, requestCode, intentL, 201326592);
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
            NotificationDeleteBroadcastReciever.class);
    notificationCancelledIntent.setAction("notification_cancelled");
    notificationCancelledIntent.putExtra("messageid", messageId);

    // Dismissing the notification broadcasts its message id to NotificationDeleteBroadcastReciever.
    PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context,
        requestCode,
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

    // The stored colour resource is used only if it still resolves. getResourceName throws for an
    // unknown id, including the default 0, and that selects the built-in colour.
    int color =
        context
            .getSharedPreferences("longbow", Context.MODE_PRIVATE)
            .getInt("colour", 0);
    Resources resources = context.getResources();
    try {
      resources.getResourceName(color);
      builder.setColor(resources.getColor(color));
    } catch (Resources.NotFoundException e) {
      builder.setColor(context.getResources().getColor(2131100605));
    }
    int icon =
        context
            .getSharedPreferences("longbow", Context.MODE_PRIVATE)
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
      Logger.info("T3.e", "Displaying a notification to user");
      notificationManager.notify(
          Integer.valueOf(remoteMessage.getData().get("mxd_msg_id")), builder.build());
    }
  }

  @Override
  public final void onFailure(Call call, IOException e) {
    // A failed registration clears registered. Whether a handler is set only affects logging.
    Logger.warn("T3.e", "Firebase Token register with Skylark failed");
    this.registered = false;
    this.sending = false;
    e.printStackTrace();
    if (this.handler != null) {
      Logger.info("h", "onPushRegisterFail");
    }
  }

  @Override
  public final void onResponse(Call call, Response response) {
    Logger.info("T3.e", "onResponse [" + response.toString() + "]");
    this.sending = false;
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
