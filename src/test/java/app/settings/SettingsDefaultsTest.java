/*
 * Checks how SettingsDefaults fills a SettingsStore per AppType. Defaults only add missing keys,
 * overrides force the rows of a chosen type, and reference and EPUB settings come from separate
 * builders. STANDARD and RAB differ in which keys exist and in their values, for instance
 * annotation-notes and text-on-image.
 */
package app.settings;

import static org.junit.Assert.*;

import org.junit.Test;

import app.access.AutoDownloadOption;
import app.access.SettingsStore;
import app.core.AppType;

public class SettingsDefaultsTest {
    @Test
    public void defaultsAddTheRowsOfTheAppType() {
        AppDefinition standard = new AppDefinition(AppType.STANDARD);
        // Set before the defaults so the test can show that applyAppDefaults keeps a value already
        // present: history stays false.
        standard.getSettings().putString("history", "false");
        SettingsDefaults.applyAppDefaults(standard);
        SettingsStore settings = standard.getSettings();
        assertEquals("false", settings.getString("history"));
        assertEquals("true", settings.getString("annotation-notes"));
        assertEquals("bottom-right", settings.getString("text-on-image-watermark-position"));
        // The value is stored as text and read back through AutoDownloadOption.fromValue, so the
        // default must be a string that parses to ALWAYS_PROMPT.
        assertEquals(AutoDownloadOption.ALWAYS_PROMPT,
                AutoDownloadOption.fromValue(settings.getString("audio-download-mode")));
        assertEquals("ltr", settings.getString("app-layout-direction"));

        AppDefinition rab = new AppDefinition(AppType.RAB);
        SettingsDefaults.applyAppDefaults(rab);
        assertEquals("false", rab.getSettings().getString("annotation-notes"));
        assertEquals("none", rab.getSettings().getString("chapter-number-format"));
        // RAB defaults do not create the text-on-image key at all, not even with a false value.
        assertFalse(rab.getSettings().hasSetting("text-on-image"));
        assertEquals("ltr", rab.getSettings().getString("app-layout-direction"));
    }

    @Test
    public void overridesSetTheRowsOfTheGivenType() {
        AppDefinition standard = new AppDefinition(AppType.STANDARD);
        SettingsDefaults.applyAppDefaults(standard);
        standard.getSettings().putString("search", "false");
        // Forcing the RAB rows over STANDARD defaults turns search, set to false just above, back
        // to true and annotation-notes to false.
        SettingsDefaults.applyAppOverrides(standard, AppType.RAB);
        assertEquals("true", standard.getSettings().getString("search"));
        assertEquals("false", standard.getSettings().getString("annotation-notes"));
        // Keys of other types' rows are left alone
        assertEquals("false", standard.getSettings().getString("text-on-image"));
    }

    @Test
    public void referenceAndEpubSettings() {
        SettingsStore standard = SettingsDefaults.createReferenceSettings(AppType.STANDARD);
        SettingsStore rab = SettingsDefaults.createReferenceSettings(AppType.RAB);
        assertEquals("false", standard.getString("ref-parse-glossary"));
        assertFalse(rab.hasSetting("ref-parse-glossary"));
        assertEquals(":", rab.getString("ref-chapter-verse-separator"));
        // Each call builds a new store, so the put below does not reach later calls.
        assertNotSame(rab, SettingsDefaults.createReferenceSettings(AppType.RAB));

        rab.putString("epub-toc-book-names", "false");
        // Like the app defaults, the EPUB contents settings only add missing keys: the false set
        // just before survives, while section headings gets true.
        SettingsDefaults.applyEpubTocSettings(rab);
        assertEquals("false", rab.getString("epub-toc-book-names"));
        assertEquals("true", rab.getString("epub-toc-section-headings"));
    }
}
