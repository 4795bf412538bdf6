/*
 * Robolectric tests of the push messaging service. Each test builds a data-only RemoteMessage from
 * keys starting with "mxd_" and "mx_", hands it to the service's onMessageReceived, and reads what
 * was posted from the shadow NotificationManager. The saved intents of a notification's content
 * and delete PendingIntents are then followed through StartApp or given to the delete receiver, as
 * a tap or a dismissal would do. Native graphics mode lets the saved screenshot of the link's page
 * hold real pixels.
 */
package com.melvovio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.isubway.mexico.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.push.AdIdConfig;
import pushserver.PushRegistrationServer;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new service, set up with its onCreate, is made for each test instance.
     */
    private final FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

    @After
    public void endProcess() {
        StartApp.endProcess();
    }

    private RemoteMessage push(String id, String title, String link) {
        Bundle data = new Bundle();
        data.putString("mxd_type", "URL");
        data.putString("mxd_msg_id", id);
        data.putString("mxd_title", title);
        data.putString("mxd_body", "Body " + title);
        data.putString("mxd_doc_url", link);
        data.putString("mx_positive_button", "Read");
        data.putString("mx_negative_button", "Later");
        return new RemoteMessage(data);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aTappedPushOpensItsMessageOverTheHomeScreenAndItsLinkInTheAppsWebView() throws Exception {
        StartApp app = new StartApp();
        Activity home = app.launch();
        StartApp.closeInterstitial(home);
        service.onMessageReceived(push("7", "Line 2 closed", "https://example.org/line2"));
        Notification notification = posted().get(0);
        // The notification's channel must exist, as created by the service.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals("Line 2 closed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body Line 2 closed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getColor(R.color.notification_colour), notification.color);

        // The content PendingIntent's saved intent is what a tap would send; follow delivers it to
        // the running app and returns the activity it opened.
        Activity dialog = app.follow(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(dialog instanceof InternalNotificationActivity);
        assertEquals("Line 2 closed", ((TextView) dialog.findViewById(R.id.MXD_TITLE)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.MXD_NEGATIVE_BUTTON)).getText().toString());
        // The positive button finishes the message dialog and loads the push's link into the home
        // screen's WebView.
        dialog.findViewById(R.id.MXD_POSITIVE_BUTTON).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("https://example.org/line2", shadowOf((WebView) home.findViewById(R.id.downloadWebView)).getLastLoadedUrl());
        // The link's page shows over the home screen under its toolbar; the toolbar's close hides it.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(home.findViewById(R.id.downloadWebView).isShown() && toolbar.isShown());
        assertEquals("Line 2 closed", toolbar.getTitle().toString());
        // The looper runs before saving, so posted layout and drawing are done when the screenshot
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.save(home, new File("target/push-page.png"));
        // The toolbar's close button is found as its ImageButton child rather than by an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertFalse(home.findViewById(R.id.downloadWebView).isShown() || toolbar.isShown());
    }

    @Test
    public void aTappedPushToAnUnsupportedDeepLinkShowsTheFailureDialog() throws Exception {
        StartApp app = new StartApp();
        FragmentActivity home = (FragmentActivity) app.launch();
        Bundle data = new Bundle();
        // A DEEPLINK push to a scheme with no handler; following it must add the failure dialog
        // fragment to home.
        data.putString("mxd_type", "DEEPLINK");
        data.putString("mxd_msg_id", "8");
        data.putString("mxd_deeplink", "nosuchapp://map");
        service.onMessageReceived(new RemoteMessage(data));
        app.follow(shadowOf(posted().get(0).contentIntent).getSavedIntent());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("notificationFailure"));
    }

    @Test
    public void twoPushesKeepTheirOwnMessages() {
        service.onMessageReceived(push("1", "First", "https://example.org/1"));
        service.onMessageReceived(push("2", "Second", "https://example.org/2"));
        List<Notification> notifications = posted();
        assertEquals(2, notifications.size());
        // Each content intent carries the message's own data under "intentRemoteMessage", so two
        // pushes posted in a row must not share one bundle.
        Bundle first = shadowOf(notifications.get(0).contentIntent).getSavedIntent().getBundleExtra("intentRemoteMessage");
        Bundle second = shadowOf(notifications.get(1).contentIntent).getSavedIntent().getBundleExtra("intentRemoteMessage");
        assertNotEquals(first.getString("mxd_title"), second.getString("mxd_title"));
    }

    @Test
    public void dismissingAPushReachesTheDeleteReceiver() {
        service.onMessageReceived(push("3", "Gone", "https://example.org/3"));
        Intent deleted = shadowOf(posted().get(0).deleteIntent).getSavedIntent();
        assertEquals(NotificationDeleteBroadcastReciever.class.getName(), deleted.getComponent().getClassName());
        // The delete intent carries the push's mxd_msg_id as "messageid"; the receiver is then run
        // with it and only has to finish without throwing.
        assertEquals("3", deleted.getStringExtra("messageid"));
        new NotificationDeleteBroadcastReciever().onReceive(context, deleted);
    }

    @Test
    public void aNewTokenIsPostedToThePushServer() throws Exception {
        PushRegistrationServer server = new PushRegistrationServer(0);
        try {
            // Points the app's registration URL at the local server before the token changes.
            AdIdConfig.putValue(context, "url", server.url());
            FirebaseMessaging.getInstance().setToken("token-42");
            service.onNewToken("token-42");
            // Registration is posted in the background, so the test waits until the server has
            // received one before reading its token.
            StartApp.waitFor(() -> !server.registrations.isEmpty());
            assertEquals("token-42", server.registrations.values().iterator().next().get("token"));
        } finally {
            server.stop();
        }
    }
}
