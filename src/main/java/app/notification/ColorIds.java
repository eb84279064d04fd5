package app.notification;

/**
 * Hard-coded resource ID. It does not follow changes when resources are rebuilt.
 */
public final class ColorIds {

    public static final int ID = 2131099745;
}
