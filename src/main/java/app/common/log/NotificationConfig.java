/*
 * Exposes NotificationColors.LIGHT through one shared instance, which NotificationHelper reads as
 * the notification's accent color.
 */
package app.common.log;

import app.notification.NotificationColors;

public final class NotificationConfig {
    public static final NotificationConfig INSTANCE = new NotificationConfig();
    public static final int lightColor = NotificationColors.LIGHT;

    public final int getLightColor() {
        return lightColor;
    }
}
