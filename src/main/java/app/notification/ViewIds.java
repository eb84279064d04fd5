package app.notification;

import com.garvofen.app.R;

/**
 * The views of the notification layout (LayoutIds.ID).
 */
public final class ViewIds {

    public static final int TITLE = R.id.title;

    public static final int MESSAGE = R.id.message;

    public static final int STOP_BUTTON = R.id.stop_button;
}
