package app.base;

import android.content.Context;

import config.AppConfig;

/**
 * Owns the app's one AppConfig and the DataManager that loads it.
 */
public class AppViewModel {

    private final AppConfig config = new AppConfig();
    private final AppDataManager dataManager;

    public AppViewModel(Context context) {
        dataManager = new AppDataManager(context, config);
    }

    /**
     * The view model of the application that the context belongs to.
     */
    public static AppViewModel from(Context context) {
        return ((PreferencesProvider) context.getApplicationContext()).getAppViewModel();
    }

    public AppConfig getConfig() {
        return config;
    }

    public AppDataManager getDataManager() {
        return dataManager;
    }

    public void initializeConfig() {
        dataManager.loadAppConfig();
    }
}
