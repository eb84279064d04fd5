/*
 * Immutable value object holding the text, icon, intents and dismiss behavior of one notification,
 * compared by all seven fields. title, message and bigText are checked non-null in the primary
 * constructor, while the icon and both intents may be null. The mask constructor turns omitted
 * optional arguments into null before it delegates. NotificationHelper reads only the title, the
 * message, both intents and autoCancel through the getters.
 */
package app.common.log;

import android.app.PendingIntent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Content and actions of a notification.
 */
public final class NotificationParams {
    public final String title;
    public final String message;
    public final String bigText;
    /**
     * Boxed so that a missing icon can be null.
     */
    public final Integer largeIcon;
    public final PendingIntent pendingIntent;
    /**
     * When this is null, NotificationHelper hides the stop button instead of wiring a click to it.
     */
    public final PendingIntent stopPendingIntent;
    /**
     * Passed to setAutoCancel, so true dismisses the notification when the user taps it.
     */
    public final boolean autoCancel;
    public NotificationParams(String title, String message, String bigText, Integer largeIcon, PendingIntent pendingIntent, PendingIntent stopPendingIntent, boolean autoCancel) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(bigText, "bigText");
        this.title = title;
        this.message = message;
        this.bigText = bigText;
        this.largeIcon = largeIcon;
        this.pendingIntent = pendingIntent;
        this.stopPendingIntent = stopPendingIntent;
        this.autoCancel = autoCancel;
    }

    /** Default-argument constructor: each set bit in mask replaces the matching argument with null. */
    public /* synthetic */ NotificationParams(String title, String message, String bigText, Integer largeIcon, PendingIntent pendingIntent, PendingIntent stopPendingIntent, boolean autoCancel, int mask, DefaultConstructorMarker marker) {
        // Bits 8, 16 and 32 stand for the fourth, fifth and sixth parameters. For example, mask 48
        // (16 + 32) nulls both intents but keeps largeIcon. Lower bits are not tested, so the
        // three required strings must always be passed.
        this(title, message, bigText, (mask & 8) != 0 ? null : largeIcon, (mask & 16) != 0 ? null : pendingIntent, (mask & 32) != 0 ? null : stopPendingIntent, autoCancel);
    }

    public final boolean getAutoCancel() {
        return this.autoCancel;
    }

    public final String getMessage() {
        return this.message;
    }

    public final PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    public final PendingIntent getStopPendingIntent() {
        return this.stopPendingIntent;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once; otherwise every reference field is compared
        // with null-tolerant equality and autoCancel with ==.
        if (this != other) {
            if (other instanceof NotificationParams) {
                NotificationParams notificationParams = (NotificationParams) other;
                if (Intrinsics.areEqual(this.title, notificationParams.title) && Intrinsics.areEqual(this.message, notificationParams.message) && Intrinsics.areEqual(this.bigText, notificationParams.bigText) && Intrinsics.areEqual(this.largeIcon, notificationParams.largeIcon) && Intrinsics.areEqual(this.pendingIntent, notificationParams.pendingIntent) && Intrinsics.areEqual(this.stopPendingIntent, notificationParams.stopPendingIntent) && this.autoCancel == notificationParams.autoCancel) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starting with title, each field's hash is added and the sum is multiplied by 31 before
        // the next field; overflow wraps silently. Since equals and hashCode use the same seven
        // fields, equal objects get equal hashes.
        int result = (title != null ? title.hashCode() : 0) * 31;
        result = (result + (message != null ? message.hashCode() : 0)) * 31;
        result = (result + (bigText != null ? bigText.hashCode() : 0)) * 31;
        result = (result + (largeIcon != null ? largeIcon.hashCode() : 0)) * 31;
        result = (result + (pendingIntent != null ? pendingIntent.hashCode() : 0)) * 31;
        result = (result + (stopPendingIntent != null ? stopPendingIntent.hashCode() : 0)) * 31;
        return result + (autoCancel ? 1 : 0);
    }

    @Override
    public String toString() {
        // Every field is printed, the intents through their own toString.
        return "NotificationParams(title=" + this.title + ", message=" + this.message + ", bigText=" + this.bigText + ", largeIcon=" + this.largeIcon + ", pendingIntent=" + this.pendingIntent + ", stopPendingIntent=" + this.stopPendingIntent + ", autoCancel=" + this.autoCancel + ")";
    }
}
