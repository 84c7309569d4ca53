/*
 * Horizontal alignment of the text, held by TextSettings with CENTER as default.
 */
package app.access;

public enum TextAlignment
{
    LEFT,
    CENTER,
    RIGHT
}
