/*
 * Turns a NotificationParams into an Android notification with a custom RemoteViews layout and
 * posts it. createChannel registers the "Garvofen" channel on API 26 and later, and
 * buildNotification targets that same id. showNotification builds and then posts under an id the
 * caller chooses, so posting again with the same id replaces the earlier notification. On API 26+
 * the channel should be created before posting, because a notification on an unregistered channel
 * is not shown.
 */
package app.common.log;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.notification.LayoutIds;
import app.notification.NotificationColors;
import app.notification.ViewIds;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds notifications with a custom layout and shows them on the "Garvofen" channel.
 */
public final class NotificationHelper {

    /**
     * Supplies the package name for the RemoteViews and the source of both notification managers.
     */
    public final Context context;

    public NotificationHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Builds the notification without posting it. It uses the "Garvofen" channel id, which must
     * match the id in createChannel.
     */
    public final Notification buildNotification(NotificationParams notificationParams) {
        Intrinsics.checkNotNullParameter(notificationParams, "notificationParams");
        // The layout is described by package name and layout id and then filled through recorded
        // setter calls, since the system inflates it and this code never touches the views
        // directly.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.ID);
        remoteViews.setTextViewText(ViewIds.TITLE, notificationParams.getTitle());
        remoteViews.setTextViewText(ViewIds.MESSAGE, notificationParams.getMessage());

        if (notificationParams.getStopPendingIntent() != null) {
            remoteViews.setOnClickPendingIntent(ViewIds.STOP_BUTTON, notificationParams.getStopPendingIntent());
        } else {
            // GONE hides the button and frees its space, so a notification without a stop intent
            // never shows a button that does nothing.
            remoteViews.setViewVisibility(ViewIds.STOP_BUTTON, View.GONE);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Garvofen");
        // This is the same light color createChannel gives the channel, so the accent and the
        // light match.
        notificationBuilder.setColor(NotificationConfig.INSTANCE.getLightColor());
        notificationBuilder.setContentIntent(notificationParams.getPendingIntent());
        // DecoratedCustomViewStyle keeps the system header and actions around the custom content
        // view.
        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        notificationBuilder.setCustomContentView(remoteViews);
        // PRIORITY_HIGH only takes effect below API 26; on newer versions the channel's
        // IMPORTANCE_LOW decides how the notification is presented.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(notificationParams.getAutoCancel());

        return notificationBuilder.build();
    }

    public final void createChannel(boolean showBadge, String name, String description) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        // Channels exist only from API 26, so on older versions this method does nothing and the
        // builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "Garvofen" must match the id buildNotification passes to the builder.
            NotificationChannel notificationChannel = new NotificationChannel("Garvofen", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(description);
            notificationChannel.setShowBadge(showBadge);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(NotificationColors.LIGHT);
            Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing service or one of another type gives null, and then the channel is
            // silently not created.
            NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public final void showNotification(int id, NotificationParams notificationParams) {
        Intrinsics.checkNotNullParameter(notificationParams, "notificationParams");
        Notification notification = buildNotification(notificationParams);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intrinsics.checkNotNullExpressionValue(notificationManager, "NotificationManagerCompat.from(context)");
        // The id lets a later call with the same id replace this notification.
        notificationManager.notify(id, notification);
    }
}
