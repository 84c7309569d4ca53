/*
 * Holds the app's runtime state in one object: style rules, the access config and its strings,
 * languages, runtime preferences, asset mode, trial settings, menu items and the current app
 * definition. Most parts are created once with this object and handed out as the same instance on
 * every call, so callers share them and change them in place. Settings, storage info, the startup
 * flag, layout direction, color themes and colors are read through whichever definition is
 * current, so they follow setDefinition.
 */
package config;

import java.util.ArrayList;
import java.util.List;

import app.access.AccessConfig;
import app.access.AutoDownloadOption;
import app.access.StringCatalog;
import app.access.LanguageList;
import app.access.SettingsStore;
import app.core.AppType;
import app.download.Analytics;
import app.settings.AppDefinition;
import app.style.CssRule;
import app.style.DialogRegistry;
import language.LanguageSettings;
import menu.MenuEntry;
import storage.StorageInfo;
import theme.ColorSet;
import theme.ColorTheme;

/**
 * The app's state while it runs.
 */
public class AppState
{
    private final DialogRegistry styles = new DialogRegistry();
    private final AccessConfig accessConfig = new AccessConfig();
    private final LanguageList languageList = new LanguageList();
    /**
     * Field initializers run in the order they are written, so languageList and accessConfig must
     * stay declared above this line.
     */
    private final LanguageSettings languageSettings = new LanguageSettings(languageList, accessConfig.getStrings());
    private final PreferenceStore preferences = new PreferenceStore();
    private final AssetConfig assetConfig = new AssetConfig();
    private final TrialSettings trialSettings = new TrialSettings();
    private final List<MenuEntry> menuItems = new ArrayList<>();
    /**
     * Starts as a STANDARD definition so that getSettings and the theme getters have something to
     * read before any setDefinition call; replacing it changes what all of them read.
     */
    private AppDefinition definition = new AppDefinition(AppType.STANDARD);
    private AutoDownloadOption autoDownload;
    private boolean trialMessageShown;

    /**
     * The app's style set.
     */
    public DialogRegistry getStyles() { return styles; }

    /**
     * The value of a property of a style rule, or null.
     */
    public String getStyle(String selector, String property)
    {
        CssRule rule = styles.findRule(selector);
        // A selector with no rule gives null instead of failing.
        return (rule != null) ? rule.getPropertyValue(property) : null;
    }

    public AppDefinition getDefinition() { return definition; }
    /**
     * Nothing here checks for null, and a null definition would make getSettings, getColorThemes
     * and getColors throw.
     */
    public void setDefinition(AppDefinition definition) { this.definition = definition; }

    /**
     * The definition's settings: the defaults, the config's values and the restored preferences.
     */
    public SettingsStore getSettings() { return definition.getSettings(); }

    public AccessConfig getAccessConfig() { return accessConfig; }

    /**
     * The config's interface strings, kept by the access config.
     */
    public StringCatalog getStrings() { return accessConfig.getStrings(); }

    public LanguageList getLanguageList() { return languageList; }
    public LanguageSettings getLanguageSettings() { return languageSettings; }

    /**
     * Runtime values: current document and feed, keep-screen-on, ...
     */
    public PreferenceStore getPreferences() { return preferences; }

    public AssetConfig getAssetConfig() { return assetConfig; }
    /**
     * Builds a new StorageInfo from the current settings on each call, so it reflects the
     * definition in place at that moment.
     */
    public StorageInfo getStorageInfo() { return new StorageInfo(getSettings()); }
    /**
     * This is the shared Analytics singleton and not a field of this state.
     */
    public Analytics getAnalytics() { return Analytics.INSTANCE; }
    public TrialSettings getTrialSettings() { return trialSettings; }
    /**
     * Reads the "startup-service" setting of the current definition on each call.
     */
    public boolean isStartupEnabled() { return getSettings().getBoolean("startup-service"); }
    public boolean isTrialMessageShown() { return trialMessageShown; }
    /**
     * This flag is kept only in memory; this class does not write it to the preferences.
     */
    public void setTrialMessageShown(boolean trialMessageShown) { this.trialMessageShown = trialMessageShown; }
    /**
     * Returns the live list, not a copy, so entries one caller adds are seen by every later
     * caller.
     */
    public List<MenuEntry> getMenuItems() { return menuItems; }
    public void setAutoDownload(AutoDownloadOption autoDownload) { this.autoDownload = autoDownload; }

    /**
     * From the setting "app-layout-direction"; null for a value it does not know.
     */
    public LayoutDirection getLayoutDirection() { return LayoutDirection.fromValue(getSettings().getString("app-layout-direction")); }

    public List<ColorTheme> getColorThemes() { return definition.getInterfaceSettings().getColorThemes(); }
    public ColorSet getColors() { return definition.getInterfaceSettings().getColors(); }
}
