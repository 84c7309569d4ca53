package app.base;

/**
 * String resource ids used in place of the generated resource class.
 */
public abstract class StringIds {
    public static int drawer_open = R.string.drawer_open;
    public static int drawer_close = R.string.drawer_close;
}
