package app.notification;

import com.garvofen.app.R;

/**
 * The notification layout.
 */
public final class LayoutIds {

    public static final int ID = R.layout.notification;
}
