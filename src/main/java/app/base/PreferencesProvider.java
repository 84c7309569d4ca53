package app.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import alert.AlertService;
import app.download.Analytics;
import data.DataStore;
import startup.StartupService;

/**
 * The app's Application. It holds the one preferences file, the permission results that arrive
 * while no screen is active, and the services the screens share.
 */
public class PreferencesProvider extends Application {

    private SharedPreferences preferences;
    private DataStore dataStore;
    private AlertService alertService;
    private StartupService startupService;
    private DeviceIdentity deviceIdentity;
    private AppViewModel appViewModel;

    private int activeActivities = 0;
    private int pendingGrantCode = -1;
    private int pendingDenialCode = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        dataStore = new DataStore();
        alertService = new AlertService();
        startupService = new StartupService();
        deviceIdentity = new DeviceIdentity(this);
    }

    /**
     * Created on first use, so that a screen can find the config loaded before it asks.
     */
    public AppViewModel getAppViewModel() {
        if (appViewModel == null) {
            appViewModel = new AppViewModel(this);
        }
        return appViewModel;
    }

    public DeviceIdentity getDeviceIdentity() {
        return deviceIdentity;
    }

    public Analytics getAnalytics() {
        return Analytics.INSTANCE;
    }

    public StartupService getStartupService() {
        return startupService;
    }

    /**
     * "Intro" and "ImageViewer" name the launcher and the image viewer; any other name gives the
     * main screen.
     */
    public Class getActivityClass(String baseName) {
        switch (baseName) {
            case "Intro":
                return IntroActivity.class;
            case "ImageViewer":
                return ImageViewerActivity.class;
            default:
                return MainActivity.class;
        }
    }

    public Class getMainActivityClass() {
        return MainActivity.class;
    }

    public Class getEntryActivityClass() {
        return IntroActivity.class;
    }

    public SharedPreferences getAppPreferences() {
        return preferences;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public AlertService getAlertService() {
        return alertService;
    }

    public void onActivityResumed() {
        activeActivities++;
    }

    public void onActivityPaused() {
        activeActivities = Math.max(0, activeActivities - 1);
    }

    public boolean isUiActive() {
        return activeActivities > 0;
    }

    public boolean hasPendingPermissionGrant() {
        return pendingGrantCode >= 0;
    }

    public int getPendingGrantCode() {
        return pendingGrantCode;
    }

    public void setPendingGrant(int requestCode) {
        pendingGrantCode = requestCode;
    }

    public void clearPendingGrant() {
        pendingGrantCode = -1;
    }

    public boolean hasPendingPermissionDenial() {
        return pendingDenialCode >= 0;
    }

    public int getPendingDenialCode() {
        return pendingDenialCode;
    }

    public void setPendingDenial(int requestCode) {
        pendingDenialCode = requestCode;
    }

    public void clearPendingDenial() {
        pendingDenialCode = -1;
    }
}
