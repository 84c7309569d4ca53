package app.base;

import android.content.Context;

import config.AppConfig;

/**
 * Owns the app's one AppConfig, the DataManager that loads it and the image store that the
 * onboarding pages use.
 */
public class AppViewModel {

    private final AppConfig config = new AppConfig();
    private final AppDataManager dataManager;
    private final ImageStore imageStore;

    public AppViewModel(Context context) {
        dataManager = new AppDataManager(context, config);
        imageStore = new ImageStore(context.getAssets());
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

    public ImageStore getImageStore() {
        return imageStore;
    }

    public void initializeConfig() {
        dataManager.loadAppConfig();
    }
}
