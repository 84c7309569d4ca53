package app.access;

/**
 * Unit of a text setting's size or position: percent of the image (or of the text size, for line
 * spacing), or pixels of the image.
 */
public enum SizeUnit
{
    PERCENT,
    PIXELS
}
