package app.notification;

import android.graphics.Color;

/**
 * The light colour of the foreground notification and of its channel.
 */
public final class NotificationColors {

    public static final int LIGHT = Color.BLUE;
}
