/*
 * Callback that NotificationHandler.handleIntent fires once a remote-message intent is prepared.
 */
package app.push;

public interface NewNotificationListener {
  void onNewNotification();
}
