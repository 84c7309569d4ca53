package app.base;

import android.content.Context;
import android.graphics.Typeface;

import app.util.FontManager;
import config.AppConfig;

/**
 * The typeface for a style tag of the config: the regular face of the family that the tag's
 * "font-family" names, from the config's font files or else the device's fonts (FontManager).
 * Null when the tag names none.
 */
public class FontProvider {

    public static final FontProvider INSTANCE = new FontProvider();

    private final FontManager fontManager = new FontManager();

    public Typeface getTypeface(AppConfig config, String tag, Context context) {
        String family = config.getStylePropertyValue(tag, "font-family");
        if (family == null || family.trim().isEmpty()) {
            return null;
        }
        return fontManager.loadFontFamily(context, config.getState().getDefinition(), family.trim())
                .getTypeface(false, false);
    }
}
