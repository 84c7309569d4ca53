package startup;

import android.app.Activity;

import app.download.Analytics;
import config.AppConfig;

/**
 * Runs once the main screen is up, when the config enables it: it reports the app's start.
 */
public class StartupService {

    private AppConfig config;

    public void init(Activity activity, AppConfig config) {
        this.config = config;
    }

    public void start() {
        // init must run first; otherwise config is null and this throws NullPointerException.
        Analytics.INSTANCE.logEvent(1, config.getApplicationId());
    }
}
