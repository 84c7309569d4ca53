/*
 * Holds the built-in default settings as string tables and writes them into SettingsStore objects.
 * Rows of appSettings and referenceSettings start with a scope marker that is checked against the
 * app type: AppType.RAB takes rows whose marker contains "R", and any other type takes rows whose
 * marker contains "S". App-level rows reach an AppDefinition's store through applyAppDefaults,
 * which calls addSetting, or through applyAppOverrides, which calls setSetting and scopes by a
 * type the caller chooses. Reference rows go into a supplied store or a newly built one, and the
 * EPUB table-of-contents rows are copied with no filter.
 */
package app.settings;

import app.access.AutoDownloadOption;
import app.access.MediaAccessMethod;
import app.access.PlayButtonSize;
import app.access.PlayButtonStyle;
import app.access.SettingsStore;
import app.core.AppType;
import app.storage.StorageInfo;

/**
 * Declared abstract and holding only static members, so it is used through its static methods
 * without an instance.
 */
public abstract class SettingsDefaults {

    // First column marks which app types an entry applies to: "S" for non-RAB apps, "R" for RAB apps.
    private static final String[][] appSettings = {
            { "SR", "app-layout-direction", "ltr" },
            { "SR", "search", "true" },
            { "SR", "search-input-buttons", "true" },
            { "SR", "search-whole-words-show", "true" },
            { "SR", "search-whole-words-default", "true" },
            { "SR", "search-accents-show", "false" },
            { "SR", "search-accents-default", "false" },
            { "SR", "search-accents-to-remove", "\\u0300 \\u0301 \\u0302 á>a à>a è>e é>e" },
            { "SR", "start-at-reference", "" },
            { "SR", "start-at-reference-always", "false" },
            { "SR", "splash-screen", "false" },
            { "SR", "splash-screen-duration", "800" },
            { "SR", "splash-screen-ios", "false" },
            { "SR", "splash-screen-duration-ios", "800" },
            { "S-", "annotation-bookmarks", "true" },
            { "S-", "annotation-notes", "true" },
            { "S-", "annotation-highlights", "true" },
            { "S-", "annotation-share", "true" },
            { "S-", "annotation-share-email", "" },
            { "S-", "annotation-share-subject", "" },
            { "S-", "annotation-max-select", "20" },
            { "-R", "annotation-bookmarks", "false" },
            { "-R", "annotation-notes", "false" },
            { "-R", "annotation-highlights", "false" },
            { "-R", "annotation-share", "false" },
            { "S-", "history", "true" },
            { "-R", "history", "false" },
            { "SR", "book-select", "list" },
            { "SR", "book-group-titles", "true" },
            { "S-", "book-show-glossary", "true" },
            { "SR", "book-swipe-between-books", "true" },
            { "SR", "pinch-zoom", "true" },
            { "SR", "text-size-min", "10" },
            { "SR", "text-size-max", "60" },
            { "SR", "full-screen-double-tap", "true" },
            { "SR", "text-font-size-slider", "true" },
            { "SR", "text-line-height-slider", "true" },
            { "SR", "audio-allow-turn-on-off", "true" },
            { "SR", "audio-turn-on-at-startup", "false" },
            { "SR", "audio-phrase-end-chars", ". ? ! : ; ," },
            { "SR", "audio-goto-next-chapter", "true" },
            { "SR", "audio-goto-next-book", "false" },
            { "SR", "audio-pause-on-phone-call", "true" },
            { "SR", "audio-search-all", "true" },
            { "SR", "audio-storage-location", StorageInfo.MEDIA_STORE.getCode() },
            { "SR", "audio-storage-location-webm", StorageInfo.APP_SPECIFIC.getCode() },
            { "SR", "audio-no-media-file", "false" },
            { "SR", "audio-seekbar-style", AudioSeekbarStyle.SHOW_IF_NO_TIMING_INFO.getCode() },
            { "SR", "audio-highlight-phrase", "true" },
            { "SR", "audio-speed", "1.0" },
            { "SR", "audio-access-method", MediaAccessMethod.DOWNLOAD.getCode() },
            { "SR", "audio-download-mode", AutoDownloadOption.ALWAYS_PROMPT.getCode() },
            { "SR", "audio-play-button-size", PlayButtonSize.NORMAL.getCode() },
            { "SR", "audio-play-button-style", PlayButtonStyle.ARROW.getCode() },
            { "SR", "audio-repeat-mode-button", "true" },
            { "SR", "audio-repeat-mode-hint", "true" },
            { "SR", "audio-repeat-selection-button", "true" },
            { "SR", "audio-repeat-selection-wait-time", "2000" },
            { "SR", "audio-download-manager", "true" },
            { "S-", "text-select-play-audio", "true" },
            { "-R", "text-select-play-audio", "false" },
            { "SR", "video-allow-fullscreen", "true" },
            { "SR", "video-show-titles", "true" },
            { "SR", "video-full-screen-width", "true" },
            { "SR", "video-youtube-related-same-channel", "true" },
            { "SR", "video-access-method", MediaAccessMethod.STREAM.getCode() },
            { "SR", "video-storage-location", StorageInfo.APP_SPECIFIC.getCode() },
            { "S-", "show-chapter-numbers", "true" },
            { "S-", "show-verse-numbers", "true" },
            { "S-", "chapter-number-format", "drop-cap" },
            { "SR", "verse-layout", "paragraphs" },
            { "S-", "wj-enabled", "false" },
            { "SR", "show-red-letters", "true" },
            { "SR", "show-glossary-words", "true" },
            { "SR", "show-illustrations", "false" },
            { "SR", "zoom-illustrations", "true" },
            { "SR", "resize-illustrations", "true" },
            { "SR", "resize-illustrations-width", "480" },
            { "SR", "backgrounds-crop", "true" },
            { "SR", "backgrounds-resize", "true" },
            { "SR", "backgrounds-resize-width", "1080" },
            { "S-", "scripture-refs-display", "popup" },
            { "S-", "scripture-refs-display-from-popup", "popup" },
            { "SR", "show-chapter-number-on-app-bar", "true" },
            { "SR", "show-chapter-selector", "true" },
            { "S-", "show-chapter-selector-after-book", "true" },
            { "S-", "show-verse-selector", "true" },
            { "SR", "display-images-in-bible-text", "normal" },
            { "SR", "display-videos-in-bible-text", "normal" },
            { "S-", "show-single-border-two-panes", "true" },
            { "-R", "show-chapter-numbers", "false" },
            { "-R", "show-verse-numbers", "false" },
            { "-R", "chapter-number-format", "none" },
            { "-R", "show-chapter-selector-after-book", "false" },
            { "-R", "show-verse-selector", "false" },
            { "S-", "hide-empty-verses", "true" },
            { "SR", "hide-empty-chapters", "true" },
            { "S-", "hide-verse-number-1", "true" },
            { "S-", "verse-of-the-day", "false" },
            { "S-", "verse-of-the-day-default", "false" },
            { "S-", "verse-of-the-day-time", "12:00" },
            { "S-", "verse-of-the-day-christmas-date", "default" },
            { "S-", "verse-of-the-day-easter-date", "western" },
            { "S-", "verse-of-the-day-book-collection", "" },
            { "S-", "verse-of-the-day-style", "default" },
            { "SR", "daily-reminder", "false" },
            { "SR", "daily-reminder-default", "false" },
            { "SR", "daily-reminder-time", "07:30" },
            { "S-", "text-on-image", "false" },
            { "S-", "text-on-image-video", "false" },
            { "S-", "text-on-image-watermark-width", "20" },
            { "S-", "text-on-image-watermark-margin", "1" },
            { "S-", "text-on-image-watermark-position", "bottom-right" },
            { "S-", "layout-config-change-nav-drawer-menu", "true" },
            { "S-", "layout-config-change-toolbar-button", "true" },
            { "S-", "layout-config-change-viewer-button", "true" },
            { "S-", "layout-config-first-launch", "false" },
            { "SR", "security-prevent-screenshots", "false" },
            { "SR", "settings-app-layout-direction", "false" },
            { "SR", "settings-book-selection", "true" },
            { "SR", "settings-interface-language", "true" },
            { "S-", "settings-red-letters", "false" },
            { "SR", "settings-daily-reminder", "false" },
            { "SR", "settings-daily-reminder-time", "false" },
            { "S-", "settings-verse-of-the-day", "false" },
            { "S-", "settings-verse-of-the-day-time", "false" },
            { "S-", "settings-verse-of-the-day-book-collection", "false" },
            { "SR", "settings-display-images-in-bible-text", "true" },
            { "SR", "settings-display-videos-in-bible-text", "true" },
            { "SR", "settings-show-border", "true" },
            { "S-", "settings-verse-numbers", "true" },
            { "S-", "settings-verse-layout", "true" },
            { "S-", "settings-verse-selection", "true" },
            { "S-", "settings-glossary-links", "true" },
            { "SR", "settings-audio-highlight-phrase", "true" },
            { "SR", "settings-audio-speed", "true" },
            { "SR", "settings-audio-download-mode", "true" },
            { "SR", "settings-audio-access-method", "true" },
            { "SR", "settings-video-access-method", "true" },
            { "SR", "settings-keep-screen-on", "true" },
            { "SR", "settings-share-usage-data", "true" },
            { "SR", "share-app-link", "false" },
            { "SR", "share-download-app-link", "false" },
            { "SR", "share-download-app-link-url", "" },
            { "SR", "share-apk-file", "true" },
            { "SR", "settings-resize-keyboard", "true" },
            { "S-", "user-accounts", "false" },
            { "S-", "user-account-data-deletion-url", "" },
    };

    /**
     * Only two columns, key and value, with no scope marker, so applyEpubTocSettings copies every
     * row whatever the app type.
     */
    private static final String[][] epubTocSettings = {
            { "epub-toc-book-names", "true" },
            { "epub-toc-chapter-numbers", "true" },
            { "epub-toc-section-headings", "true" },
    };

    /**
     * Same three-column layout as appSettings: scope marker, key, value. No row here is marked
     * "-R", so a RAB app receives only the "SR" rows, while rows marked "S-", such as
     * ref-parse-glossary or the study-bible keys, reach only non-RAB apps.
     */
    private static final String[][] referenceSettings = {
            { "SR", "show-scripture-refs", "true" },
            { "SR", "ref-chapter-verse-separator", ":" },
            { "SR", "ref-verse-range-separator", "-" },
            { "SR", "ref-verse-list-separator", "," },
            { "SR", "ref-chapter-range-separator", "—" },
            { "SR", "ref-chapter-list-separator", ";" },
            { "SR", "ref-extra-material", "" },
            { "S-", "ref-parse-introductions", "false" },
            { "S-", "ref-parse-glossary", "false" },
            { "SR", "show-footnotes", "true" },
            { "SR", "footnote-caller-type", "default" },
            { "SR", "footnote-caller-symbol", "" },
            { "SR", "footnote-caller-no-caller-to-auto", "true" },
            { "SR", "show-cross-refs", "true" },
            { "SR", "crossref-caller-type", "default" },
            { "SR", "crossref-caller-symbol", "" },
            { "SR", "crossref-caller-no-caller-to-auto", "true" },
            { "SR", "numerals-type", "default" },
            { "SR", "bc-allow-copy-text", "true" },
            { "SR", "bc-allow-long-press-select", "true" },
            { "SR", "bc-allow-share-text", "true" },
            { "S-", "bc-allow-text-on-image", "true" },
            { "S-", "bc-allow-text-on-image-edit-text", "true" },
            { "S-", "bc-allow-verse-of-the-day", "true" },
            { "SR", "bc-allow-share-audio", "false" },
            { "SR", "bc-allow-share-video", "false" },
            { "SR", "bc-layout-allow-single-pane", "true" },
            { "S-", "bc-layout-allow-two-pane", "true" },
            { "S-", "bc-layout-allow-verse-by-verse", "true" },
            { "SR", "bc-layout-selector-single-pane", "true" },
            { "S-", "bc-layout-selector-two-pane-1", "true" },
            { "S-", "bc-layout-selector-two-pane-2", "true" },
            { "S-", "bc-layout-selector-verse-by-verse-1", "true" },
            { "S-", "bc-layout-selector-verse-by-verse-2", "true" },
            { "SR", "bc-layout-restricted", "false" },
            { "S-", "study-bible-explanatory-text-box", "false" },
            { "S-", "study-bible-explanatory-text-collapsible", "false" },
            { "S-", "study-bible-sidebars-collapsible", "true" },
            { "S-", "study-bible-footnote-keyword-links", "true" },
    };

    /**
     * Adds each reference default whose scope matches the app type to the given store, always
     * through addSetting and never setSetting.
     */
    public static void applyReferenceSettings(AppType app, SettingsStore appBookSettings) {
        // Only AppType.RAB selects the "R" column; every other app type, null included, falls to
        // the "S" column.
        boolean isReference = (app == AppType.RAB);
        // Rows are visited in declaration order, so the addSetting calls happen in that order.
        for (String[] keyValues : referenceSettings) {
            String sr = keyValues[0];
            // && binds tighter than ||, so this reads (not RAB and marked S) or (RAB and marked
            // R). Example: for a RAB app a row marked "S-" gives false || (true && false) = false
            // and is skipped, while "SR" gives false || (true && true) = true and is added. The
            // marker is tested with contains, so the position of each letter does not matter.
            if (!isReference && sr.contains("S") || isReference && sr.contains("R")) {
                // Index 1 is the key and index 2 the value; index 0 served only as the scope
                // filter.
                appBookSettings.addSetting(keyValues[1], keyValues[2]);
            }
        }
    }

    /**
     * Copies all three EPUB table-of-contents entries with addSetting; the app type plays no part
     * here.
     */
    public static void applyEpubTocSettings(SettingsStore appBookSettings) {
        for (String[] keyValues : epubTocSettings) {
            // Rows here hold only key and value, so the indexes are 0 and 1, unlike in the
            // three-column tables.
            appBookSettings.addSetting(keyValues[0], keyValues[1]);
        }
    }

    /**
     * Shared worker behind applyAppDefaults (override false) and applyAppOverrides (override
     * true); filtering is the same in both cases and only the store method differs. Keys listed
     * twice in appSettings, such as history or show-verse-numbers, have one "S-" row and one "-R"
     * row, so a given app type takes just one of the two values: a non-RAB app gets history=true,
     * a RAB app history=false.
     */
    private static void applyAppSettings(AppType app, SettingsStore appBookSettings, boolean override) {
        boolean isReference = (app == AppType.RAB);
        // The whole table is walked on every call; rows whose scope does not match are skipped,
        // not removed.
        for (String[] keyValues : appSettings) {
            String sr = keyValues[0];
            // Same precedence as in applyReferenceSettings: a row is taken when (non-RAB and
            // contains S) or (RAB and contains R).
            if (!isReference && sr.contains("S") || isReference && sr.contains("R")) {
                // setSetting is used when override is true and addSetting when it is false;
                // choosing between them is all the override flag does.
                if (override)
                    appBookSettings.setSetting(keyValues[1], keyValues[2]);
                else
                    appBookSettings.addSetting(keyValues[1], keyValues[2]);
            }
        }
    }

    /**
     * Fills a definition's store with the app-level defaults for that definition's own app type,
     * going through addSetting for each selected row.
     */
    public static void applyAppDefaults(AppDefinition definition) {
        // Nothing is returned; the defaults reach the caller only through the store that
        // getSettings returns.
        SettingsStore appBookSettings = definition.getSettings();
        applyAppSettings(definition.getAppType(), appBookSettings, false);
    }

    /**
     * The scope comes from specifiedApp, not from definition.getAppType(). This lets one app
     * type's values be forced onto a definition of another type. Every selected key goes through
     * setSetting.
     */
    public static void applyAppOverrides(AppDefinition definition, AppType specifiedApp) {
        // Example: with specifiedApp set to RAB, the "-R" row history=false is written and the
        // "S-" row history=true is skipped, whatever definition.getAppType() returns.
        SettingsStore appBookSettings = definition.getSettings();
        applyAppSettings(specifiedApp, appBookSettings, true);
    }

    /**
     * Builds a new SettingsStore holding only the reference defaults for the given app type,
     * filtered the same way as in applyReferenceSettings.
     */
    public static SettingsStore createReferenceSettings(AppType app) {
        // Created here, so the returned store is a separate object from any AppDefinition's
        // settings.
        SettingsStore referenceBookSettings = new SettingsStore();
        applyReferenceSettings(app, referenceBookSettings);
        return referenceBookSettings;
    }
}
