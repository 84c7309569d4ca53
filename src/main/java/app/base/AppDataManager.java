package app.base;

import android.content.Context;

import config.AppConfig;
import parser.ConfigParser;
import util.Translator;

/**
 * The app's DataManager: loads the app's config file and the onboarding config into one
 * AppConfig and restores the saved preferences into its state.
 */
public class AppDataManager extends DataManager {
    public static final String CONFIG_FILE_NAME = "AppConfig.xml";

    private final AppConfig appConfig;

    public AppDataManager(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    @Override
    protected AppConfig getAppInfo() {
        return appConfig;
    }

    @Override
    protected ConfigParser getDataSource() {
        return new ConfigParser();
    }

    @Override
    public boolean isOnboardingEnabled() {
        return !appConfig.getOnboardingPages().isEmpty();
    }

    /**
     * Loads the app's config, then the onboarding config, restores the preferences and runs the
     * one-time set-up. False, with getErrorMessage saying why, when the app's config could not be
     * loaded.
     */
    public boolean loadAppConfig() {
        boolean loaded = loadConfig(getDataSource(), CONFIG_FILE_NAME, "App configuration");
        if (loaded) {
            loadOnboardingConfig();
            loadAllPreferences();
            loadPreferenceItems();
            Translator.INSTANCE.setStrings(appConfig.getState().getStrings());
            appConfig.setInitialized(true);
            initialize();
        }
        return loaded;
    }
}
