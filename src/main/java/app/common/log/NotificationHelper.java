package app.common.log;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import d.e.j.g_2;
import d.e.j.j_2;

import app.notification.ChannelColors;
import app.notification.LayoutIds;
import app.notification.ViewIds;

import j.s.c.l_2;

/**
 * Builds notifications with a custom layout and shows them on the "Garvofen" channel.
 */
public final class NotificationHelper {

    /**
     * Used for the package name, for the system notification service and for the compat manager
     * lookup.
     */
    public final Context context;

    public NotificationHelper(Context context) {
        l_2.e(context, "context");
        this.context = context;
    }

    /**
     * Builds the notification without posting it. It uses the "Garvofen" channel id, which must
     * match the id in createChannel.
     */
    public final Notification buildNotification(NotificationParams notificationParams) {
        l_2.e(notificationParams, "notificationParams");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.NOTIFICATION);
        remoteViews.setTextViewText(ViewIds.TITLE, notificationParams.getTitle());
        remoteViews.setTextViewText(ViewIds.MESSAGE, notificationParams.getMessage());

        // With no stop intent the stop button is removed from the layout entirely (GONE), not just
        // left without a click handler.
        if (notificationParams.getStopPendingIntent() != null) {
            remoteViews.setOnClickPendingIntent(ViewIds.STOP_BUTTON, notificationParams.getStopPendingIntent());
        } else {
            remoteViews.setViewVisibility(ViewIds.STOP_BUTTON, View.GONE);
        }
        g_2.c_2 notificationBuilder = new g_2.c_2(context, "Garvofen");
        notificationBuilder.n(NotificationConfig.INSTANCE.getLightColor());
        notificationBuilder.j(notificationParams.getPendingIntent());
        notificationBuilder.o(new g_2.d_2());
        notificationBuilder.k(remoteViews);
        notificationBuilder.m(1);
        notificationBuilder.i(notificationParams.getAutoCancel());

        return notificationBuilder.a();
    }

    public final void createChannel(boolean showBadge, String name, String description) {
        l_2.e(name, "name");
        l_2.e(description, "description");
        // Channels exist only from API 26 (O). On older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "Garvofen" must match the id buildNotification passes to the builder.
            NotificationChannel notificationChannel = new NotificationChannel("Garvofen", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(description);
            notificationChannel.setShowBadge(showBadge);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ChannelColors.LIGHT);
            Object systemService = context.getSystemService("notification");
            // If the service is missing or of another type, no channel is created and no error is
            // raised.
            NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Builds the notification and posts it under the given id on each call.
     */
    public final void showNotification(int id, NotificationParams notificationParams) {
        l_2.e(notificationParams, "notificationParams");
        Notification notification = buildNotification(notificationParams);
        j_2 notificationManager = j_2.b(context);
        l_2.d(notificationManager, "NotificationManagerCompat.from(context)");
        notificationManager.d(id, notification);
    }
}
