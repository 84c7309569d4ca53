/*
 * Checks ThemeDefaults in two ways. applyTheme adds the Normal, Sepia and Dark colour themes when
 * none exist and fills each colour per theme from the chosen style's palette. getPaletteColor
 * looks up one shade by base palette, theme and index. The module flags change which colours are
 * written and whether icon colours refer to PrimaryColor or ControlColor.
 */
package app.settings;

import static org.junit.Assert.*;

import org.junit.Test;

import theme.ColorSet;
import theme.ColorTheme;

public class ThemeDefaultsTest {
    /**
     * Style and module flags must be set before applyTheme, because they decide the palette and
     * the set of colours it writes.
     */
    private static AppSettings themed(String style, boolean utility, boolean reader) {
        AppSettings settings = new AppSettings();
        settings.setStyleName(style);
        settings.setUtilityModule(utility);
        settings.setReaderModule(reader);
        ThemeDefaults.applyTheme(settings);
        return settings;
    }

    private static String value(AppSettings settings, String color, String theme) {
        // Reads the stored string for one colour in one theme. The value may be another colour's
        // name rather than a hex code, as BookTabsIconColor shows.
        return settings.getColors().getColor(color).getValue(theme);
    }

    @Test
    public void applyThemeFillsEveryThemeThenThePalette() {
        AppSettings red = themed("Red", true, false);
        assertEquals(3, red.getColorThemes().size());
        assertEquals("#F44336", value(red, "PrimaryColor", "Normal"));
        assertEquals("#4E342E", value(red, "PrimaryColor", "Sepia"));
        assertEquals("#181818", value(red, "PrimaryColor", "Dark"));
        assertEquals("#D32F2F", value(red, "PrimaryDarkColor", "Normal"));
        // In Normal, VerseNumberColor equals PrimaryDarkColor, while Dark and Sepia get their own
        // shades.
        assertEquals("#D32F2F", value(red, "VerseNumberColor", "Normal"));
        assertEquals("#FFCDD2", value(red, "VerseNumberColor", "Dark"));
        assertEquals("#8d6e63", value(red, "VerseNumberColor", "Sepia"));
        assertEquals("#FFCDD2", value(red, "ChapterButtonColor", "Normal"));
        assertEquals("#FFDCE0", value(red, "ChapterButtonIntroColor", "Normal"));
        // Holds a reference to PrimaryColor, not a resolved hex value.
        assertEquals("PrimaryColor", value(red, "BookTabsIconColor", "Normal"));

        // Reader module: no "S-" colours; a light palette uses grey shades and ControlColor
        AppSettings amber = themed("Amber", false, true);
        ColorSet colors = amber.getColors();
        assertFalse(colors.hasColor("VerseNumberColor"));
        assertFalse(colors.hasColor("PlanTabsIconColor"));
        assertEquals("#000000", value(amber, "ControlColor", "Normal"));
        assertEquals("ControlColor", value(amber, "BookTabsIconColor", "Normal"));
        // Amber's chapter button gets #CFCFCF here, where Red with the utility module got #FFCDD2.
        assertEquals("#CFCFCF", value(amber, "ChapterButtonColor", "Normal"));

        // A dark shade past the table falls back to black; an unknown style keeps the table
        assertEquals("#000000", value(themed("Black", true, true), "PrimaryDarkColor", "Normal"));
        assertEquals("#3F51B5", value(themed("Nope", true, false), "PrimaryColor", "Normal"));

        // Themes already present are kept; an unknown theme name reads the Normal column
        AppSettings own = new AppSettings();
        own.setReaderModule(true);
        own.getColorThemes().add(new ColorTheme("Night"));
        ThemeDefaults.applyTheme(own);
        assertEquals(1, own.getColorThemes().size());
        // No style is set, so the default palette applies. Night has no column of its own, so its
        // background takes the Normal value #F2F2F2.
        assertEquals("#F2F2F2", value(own, "BackgroundColor", "Night"));
    }

    @Test
    public void paletteColorPerBasePaletteAndIndex() {
        // Indigo in Dark gives #181818, the same value Red's PrimaryColor got in Dark above.
        assertEquals("#181818", ThemeDefaults.getPaletteColor("Indigo", "Dark", 13));
        assertEquals("#D7CCC8", ThemeDefaults.getPaletteColor("Indigo", "Sepia", 4));
        assertEquals("#F5F5F5", ThemeDefaults.getPaletteColor("White", "Normal", 4));
        assertEquals("#B2B9E2", ThemeDefaults.getPaletteColor("Indigo", "Normal", 0));
        // An unknown base palette still returns a colour instead of failing.
        assertEquals("#dddded", ThemeDefaults.getPaletteColor("Nope", "Normal", 0));
    }
}
