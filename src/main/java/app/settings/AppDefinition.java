package app.settings;

import app.access.SettingsStore;
import app.core.AppType;

/**
 * The definition of an app: its type, its settings and its interface settings.
 */
public class AppDefinition
{
    private final SettingsStore settings = new SettingsStore();
    private final AppSettings interfaceSettings = new AppSettings();
    private final AppType appType;

    public AppDefinition(AppType appType)
    {
        this.appType = appType;
    }

    public AppType getAppType() { return appType; }
    public SettingsStore getSettings() { return settings; }
    public AppSettings getInterfaceSettings() { return interfaceSettings; }
}
