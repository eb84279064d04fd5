package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tripleacode.service.notification.NotificationService;

/**
 * Each helper sends one command to NotificationService as an explicit intent with an action. The
 * action strings and extra keys must match what the service checks.
 */
public final class NotificationServiceKt {

  /**
   * This will notify the notification service to broadcast
   * the active notifications
   */
  public static final void broadcastActiveNotifications(
      final NotificationService.Companion companion,
      final Context context) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_BROADCAST_ACTIVE_NOTIFICATIONS");
    // On Android 8 and later, startService may throw IllegalStateException while the app is in the
    // background.
    context.startService(intent);
  }

  /**
   * This will notify the notification service to broadcast
   * the notification settings
   */
  public static final void broadcastNotificationSettings(
      final NotificationService.Companion companion,
      final Context context) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_BROADCAST_NOTIFICATION_SETTING");
    context.startService(intent);
  }

  /**
   * This will notify the notification service
   * to dismiss the notification
   *
   * @param notificationKey key of the notification to dismiss
   */
  public static final void dismissNotifications(
      final NotificationService.Companion companion,
      final Context context,
      final String notificationKey) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_BROADCAST_DISMISS_NOTIFICATIONS");
    // The key travels under the extra name dismissNotification, not notificationKey.
    intent.putExtra("dismissNotification", notificationKey);
    context.startService(intent);
  }

  /**
   * this will notify the notification service to toggle
   * the filter state for notification package names
   *
   * @param packageName    name of the package to filter
   * @param forcedToEnable if given, the enabled state
   *                       to set for the package
   */
  public static final void setNotificationFilter(
      final NotificationService.Companion companion,
      final Context context,
      final String packageName,
      final Boolean forcedToEnable) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_NOTIFICATION_FILTER_TOGGLE");
    intent.putExtra("packageName", packageName);
    // The extra is added only when forcedToEnable is given. Its absence lets the service tell a
    // plain toggle from an explicit set.
    if (forcedToEnable != null) {
      // Unboxed to a primitive boolean extra, so the service reads it as a boolean, not a Boolean
      // object.
      intent.putExtra("packageEnable", (boolean) forcedToEnable);
    }

    context.startService(intent);
  }

  /**
   * start foreground service notification
   */
  public static final void startForegroundService(
      final NotificationService.Companion companion,
      final Context context,
      final PendingIntent startAppPendingIntent,
      final PendingIntent stopAppPendingIntent,
      final String title,
      final String message) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_SERVICE_START");
    // Both pending intents travel as Parcelable extras with the command.
    intent.putExtra("startAppPendingIntent", startAppPendingIntent);
    intent.putExtra("stopAppPendingIntent", stopAppPendingIntent);
    intent.putExtra("foregroundServiceNotificationTitle", title);
    intent.putExtra("foregroundServiceNotificationMessage", message);
    context.startService(intent);
  }

  /**
   * stop foreground service notification
   */
  public static final void stopForegroundService(
      final NotificationService.Companion companion,
      final Context context) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_SERVICE_STOP");
    context.startService(intent);
  }

  /**
   * update foreground service notification
   *
   * @param title   title of notification
   * @param message message of notification
   */
  public static final void updateForegroundServiceNotification(
      final NotificationService.Companion companion,
      final Context context,
      final String title,
      final String message
  ) {
    Intent intent = new Intent(context, NotificationService.class);
    intent.setAction("com.garvofen.service.notification.ACTION_BROADCAST_UPDATE_FOREGROUND_SERVICE_NOTIFICATION");
    // Uses the same extra keys as the start command, so title and message are read the same way in
    // both cases.
    intent.putExtra("foregroundServiceNotificationTitle", title);
    intent.putExtra("foregroundServiceNotificationMessage", message);
    context.startService(intent);
  }
}
