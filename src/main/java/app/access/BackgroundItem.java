/*
 * Immutable holder filled by the constructor. It is Serializable with a fixed serialVersionUID, so
 * serialized copies stay readable while the fields are unchanged.
 */
package app.access;

import java.io.Serializable;

/**
 * An image file and its size in pixels.
 */
public class BackgroundItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String path;
    private final int width;
    private final int height;

    public BackgroundItem(String path, int width, int height)
    {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() { return path; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
