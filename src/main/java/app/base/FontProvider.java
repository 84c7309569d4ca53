package app.base;

import android.content.Context;
import android.graphics.Typeface;

import config.AppConfig;
import fonts.FontFace;

/**
 * The typeface for a style tag of the config: the font file of the config's font that the tag's
 * "font-family" names, else the device's font of that family. Null when the tag names none.
 */
public class FontProvider {

    public static final FontProvider INSTANCE = new FontProvider();

    public Typeface getTypeface(AppConfig config, String tag, Context context) {
        String family = config.getStylePropertyValue(tag, "font-family");
        if (family == null || family.trim().isEmpty()) {
            return null;
        }
        family = family.trim();
        FontFace face = config.getFonts().findFont(family, "normal", "normal");
        if (face != null && face.getFilename() != null && !face.getFilename().isEmpty()) {
            try {
                return Typeface.createFromAsset(context.getAssets(), face.getFilename());
            } catch (RuntimeException e) {
                // An unreadable font file falls back to the device's font of the family
            }
        }
        return Typeface.create(family, Typeface.NORMAL);
    }
}
