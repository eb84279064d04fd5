/*
 * Reads and changes the FLAG_KEEP_SCREEN_ON window flag of the current activity, using the
 * wakelock status and toggle messages. setActivity must run before getStatus or setEnabled.
 * Without an activity, both throw NoActivityException, which sneakyThrow rethrows unchecked.
 * setEnabled only changes the window when the flag differs from the requested state.
 */
package wakelock.pigeon;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import wakelock.pigeon.WakelockPigeon.StatusMessage;
import wakelock.pigeon.WakelockPigeon.ToggleMessage;

import kotlin.jvm.internal.Intrinsics;

public final class WakelockController {
    /**
     * Null until setActivity runs; setActivity can also replace it or clear it to null.
     */
    public Activity activity;

    public final boolean isKeepScreenOn() {
        Activity activity = this.activity;
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Window window = activity.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "activity!!.window");
        LayoutParams attributes = window.getAttributes();
        // Only the keep-screen-on bit is tested, so other window flags never affect the result.
        return (attributes.flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    public final StatusMessage getStatus() {
        if (activity != null) {
            StatusMessage status = new StatusMessage();
            status.setEnabled(isKeepScreenOn());
            return status;
        }
        // sneakyThrow always throws, so this outer throw is never reached; it only marks the end
        // of this path.
        throw sneakyThrow(new NoActivityException());
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Throws if the passed message or its enable flag is null,
     * or if no activity is set.
     */
    public final void setEnabled(ToggleMessage message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (activity != null) {
            Activity activity = this.activity;
            if (activity != null) {
                // Reading the current state first means that repeated calls with the same value
                // leave the window untouched.
                boolean isKeepScreenOn = isKeepScreenOn();
                Boolean enable = message.getEnable();
                // A missing enable value throws NullPointerException before any window change.
                if (enable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (enable) {
                    if (!isKeepScreenOn) {
                        activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else if (isKeepScreenOn) {
                    activity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            throw sneakyThrow(new NoActivityException());
        }
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes out of methods that
        // do not declare it.
        throw (T) thrown;
    }
}
