package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import app.settings.AppDefinition;
import fonts.FontFace;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typefaces of a font family from the font files the app's config lists for it, and
 * keeps each family once loaded. A style the config has no file for is derived from the regular
 * face; a family without files is looked up among the device's fonts.
 */
public class FontManager {
    private final Map<String, FontFamily> families = new HashMap<>();

    public FontFamily loadFontFamily(Context context, AppDefinition appDefinition, String family) {
        // A null family is cached under the same key as an empty name.
        String key = family != null ? family : "";
        FontFamily fontFamily = families.get(key);
        if (fontFamily == null) {
            String regularFile = findFile(appDefinition, family, "normal", "normal");
            // The regular file is not skipped as a duplicate of itself, so null is passed as the
            // file to compare with.
            Typeface regular = loadFace(context, regularFile, null);
            if (regular == null) {
                // With no readable file, the family name is looked up among the device's fonts.
                regular = Typeface.create(family, Typeface.NORMAL);
            }
            // A style whose file is missing, unreadable or the regular file gets null here, and
            // FontFamily derives it from the regular face.
            fontFamily = new FontFamily(family, regular,
                    loadFace(context, findFile(appDefinition, family, "bold", "normal"), regularFile),
                    loadFace(context, findFile(appDefinition, family, "normal", "italic"), regularFile),
                    loadFace(context, findFile(appDefinition, family, "bold", "italic"), regularFile));
            // Families that fell back to device fonts are cached too, so a failed load is not
            // retried.
            families.put(key, fontFamily);
        }
        return fontFamily;
    }

    private String findFile(AppDefinition appDefinition, String family, String weight, String style) {
        FontFace face = appDefinition.getConfig().getFonts().findFont(family, weight, style);
        return face != null ? face.getFilename() : null;
    }

    /** Null when there is no file, when it is the regular face's file, or when it cannot be read. */
    private Typeface loadFace(Context context, String filename, String regularFile) {
        // The names are compared ignoring case, so "Font.ttf" and "font.TTF" count as the regular
        // file.
        if (filename == null || filename.isEmpty() || filename.equalsIgnoreCase(regularFile)) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), filename);
        } catch (RuntimeException e) {
            Log.w("FontManager", "Cannot load font " + filename, e);
            return null;
        }
    }
}
