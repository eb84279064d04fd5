package app.notification;

/**
 * Hard-coded resource ID. It does not follow changes when resources are rebuilt.
 */
public final class LayoutIds {

    static {
        ID = 2131361821;
    }

    public static final int ID;
}
