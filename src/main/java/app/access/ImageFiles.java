/*
 * Decides from the file extension alone whether a path is an image; the file is never opened.
 */
package app.access;

import java.util.Arrays;
import java.util.List;

import app.download.StringUtils;

/** Tells image files by their extension. */
public class ImageFiles
{
    private static final List<String> extensions = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg");

    public static boolean isImageFile(String path)
    {
        String extension = StringUtils.getFileExtension(path);
        // Lower-casing makes "Photo.JPG" match, and a null extension gives false.
        return extension != null && extensions.contains(extension.toLowerCase());
    }
}
