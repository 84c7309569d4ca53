package app.settings;

import app.download.PointPair;

/**
 * The corner of an image where the watermark goes. The string form is the stored setting value.
 */
public enum WatermarkPosition {
    TOP_LEFT("top-left"),
    TOP_RIGHT("top-right"),
    BOTTOM_LEFT("bottom-left"),
    BOTTOM_RIGHT("bottom-right");

    private final String value;

    WatermarkPosition(String value) {
        this.value = value;
    }

    /**
     * BOTTOM_RIGHT, the setting's default, for a null or unknown string.
     */
    public static WatermarkPosition fromString(String value) {
        for (WatermarkPosition position : values()) {
            if (position.value.equals(value))
                return position;
        }
        return BOTTOM_RIGHT;
    }

    /**
     * Top-left pixel of a watermark of the given size placed in the position's corner of the
     * image. The margin is a percentage of the image width, kept on both sides of the corner.
     */
    public static PointPair getTopLeft(WatermarkPosition position, int imageWidth, int imageHeight,
                                       int watermarkWidth, int watermarkHeight, int margin) {
        int gap = imageWidth * margin / 100;
        boolean left = (position == TOP_LEFT || position == BOTTOM_LEFT);
        boolean top = (position == TOP_LEFT || position == TOP_RIGHT);
        return new PointPair(left ? gap : imageWidth - watermarkWidth - gap,
                top ? gap : imageHeight - watermarkHeight - gap);
    }
}
