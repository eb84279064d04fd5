package app.notification;

/**
 * Hard-coded resource IDs. They do not follow changes when resources are rebuilt.
 */
public final class DrawableIds {

    public static final int FIRST_ID = 2131165250;

    public static final int SECOND_ID = 2131165341;

    public static final int THIRD_ID = 2131165342;
}
