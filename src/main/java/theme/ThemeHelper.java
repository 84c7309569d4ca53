package theme;

import app.download.ColorShades;
import app.download.StringUtils;
import app.settings.AppSettings;

/**
 * Colour-theme helpers and the named palettes.
 */
public abstract class ThemeHelper
{
    /**
     * Each row is {palette name, colour name, shade, title shade, accent colour, control colour}.
     */
    private static final String[][] palettes = {
            {"Red", "Red", "500", "700", "#FF5252", "#FFFFFF"},
            {"Pink", "Pink", "500", "700", "#FF4081", "#FFFFFF"},
            {"Purple", "Purple", "500", "700", "#E040FB", "#FFFFFF"},
            {"DeepPurple", "DeepPurple", "500", "700", "#7C4DFF", "#FFFFFF"},
            {"Indigo", "Indigo", "500", "700", "#536DFE", "#FFFFFF"},
            {"Blue", "Blue", "500", "700", "#448AFF", "#FFFFFF"},
            {"LightBlue", "LightBlue", "500", "800", "#40C4FF", "#FFFFFF"},
            {"Cyan", "Cyan", "500", "800", "#18FFFF", "#FFFFFF"},
            {"Teal", "Teal", "500", "700", "#64FFDA", "#FFFFFF"},
            {"Green", "Green", "500", "700", "#69F0AE", "#FFFFFF"},
            {"Orange", "Orange", "500", "800", "#FFAB40", "#FFFFFF"},
            {"DeepOrange", "DeepOrange", "500", "700", "#FF6E40", "#FFFFFF"},
            {"Brown", "Brown", "500", "700", "#000000", "#FFFFFF"},
            {"Grey", "Grey", "500", "700", "#000000", "#FFFFFF"},
            {"BlueGrey", "BlueGrey", "500", "700", "#000000", "#FFFFFF"},
            {"Amber", "Amber", "500", "900", "#FFD740", "#000000"},
            {"White", "Grey", "50", "900", "#000000", "#000000"},
            {"Black", "Grey", "900", "900", "#000000", "#FFFFFF"},
    };

    /**
     * Built on first use and then shared: callers get this same list, and anything they add stays
     * in it.
     */
    private static ThemeStyleList styles;

    /**
     * The named palettes, in table order.
     */
    public static synchronized ThemeStyleList getStyles()
    {
        // synchronized, so concurrent first calls build only one list.
        if (styles == null)
        {
            styles = new ThemeStyleList();
            for (String[] row : palettes)
                styles.add(new ThemeStyle(row[0], row[1], row[2], row[3], row[4], row[5]));
        }
        return styles;
    }

    /**
     * The colour name of the palette, or null for an unknown palette.
     */
    public static String getColorName(String paletteName)
    {
        // Palette names must match exactly, so "blue" gives null.
        ThemeStyle style = getStyles().find(paletteName);
        return (style != null) ? style.getColorName() : null;
    }

    /**
     * The colour code of a shade of a named colour, or the fallback when it has none.
     */
    public static String getShadeColor(String colorName, String shade, String fallback)
    {
        String color = ColorShades.getColor(colorName, shade);
        // An empty colour code from ColorShades also gives the fallback.
        return StringUtils.isNotEmpty(color) ? color : fallback;
    }

    /**
     * Sets the colour's value in one theme. A colour the set does not hold is left out.
     */
    public static void setColor(ColorSet colors, String colorName, String themeName, String value)
    {
        ThemeColor color = colors.getColor(colorName);
        // Unknown names are ignored; the colour must be added to the set first.
        if (color != null)
            color.setValue(themeName, value);
    }

    /**
     * Gives settings without colour themes the three built-in ones: Normal, Sepia and Dark.
     */
    public static void initColors(AppSettings settings)
    {
        // A config that lists any color-theme gets none of the three built-ins.
        if (settings.getColorThemes().isEmpty())
        {
            for (String name : new String[] {"Normal", "Sepia", "Dark"})
                settings.getColorThemes().add(new ColorTheme(name));
        }
    }
}
