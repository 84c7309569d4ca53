package menu;

import java.util.ArrayList;

import config.ImageAsset;

/** The sizes of one icon; the first one is the default. */
public class IconSet extends ArrayList<ImageAsset> {

    /** The image of exactly this size, or null. */
    public ImageAsset getForSize(int width, int height) {
        for (ImageAsset image : this) {
            // Both sides must match exactly. No nearest size is chosen, so a close size still
            // gives null.
            if (image.getWidth() == width && image.getHeight() == height) {
                return image;
            }
        }
        return null;
    }

    public ImageAsset getDefault() {
        // Null for an icon with no images; MenuEntry.hasIcon tells this case apart.
        return isEmpty() ? null : get(0);
    }
}
