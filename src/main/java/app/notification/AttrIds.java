package app.notification;

/**
 * Hard-coded resource ID. It does not follow changes when resources are rebuilt.
 */
public final class AttrIds {

    public static final int ID = 2130968618;
}
