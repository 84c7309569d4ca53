package app.access;

/**
 * NONE places the text block at its own Y; CENTER centres it on the image and ignores Y.
 */
public enum VerticalAlignment
{
    NONE,
    CENTER
}
