package app.notification;

/**
 * Hard-coded resource IDs. They do not follow changes when resources are rebuilt.
 */
public final class DrawableIds {

    static {
        THIRD_ID = 2131165342;
        SECOND_ID = 2131165341;
        FIRST_ID = 2131165250;
    }

    public static final int FIRST_ID;

    public static final int SECOND_ID;

    public static final int THIRD_ID;
}
