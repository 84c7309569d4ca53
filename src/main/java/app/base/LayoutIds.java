package app.base;

/**
 * Layout resource IDs, used in place of the generated resource class.
 */
public abstract class LayoutIds {
    public static int textOnImage = R.layout.text_on_image;
}
