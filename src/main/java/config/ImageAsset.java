package config;

import app.access.BackgroundItem;

/** An image in the assets with its size in pixels (a menu item's icon). */
@SuppressWarnings("serial")
public class ImageAsset extends BackgroundItem {
    /**
     * The path and pixel size are passed unchanged to BackgroundItem.
     */
    public ImageAsset(String path, int width, int height) {
        super(path, width, height);
    }
}
