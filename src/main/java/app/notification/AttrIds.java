package app.notification;

/**
 * Hard-coded resource ID. It does not follow changes when resources are rebuilt.
 */
public final class AttrIds {

    static {
        ID = 2130968618;
    }

    public static final int ID;
}
