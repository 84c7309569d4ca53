package app.download;

import android.util.Log;

import language.LanguageSettings;

/** The app's usage events. No analytics service is rebuilt here: the events are logged. */
public class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    private boolean enabled = true;
    private String language = "";

    /** Events carry the interface language. */
    public void applySettings(LanguageSettings settings) {
        language = settings.getCode();
    }

    public boolean isEnabled() { return enabled; }

    /** Follows the user's "share usage data" choice. */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void logEvent(int type, String id) {
        if (enabled) {
            Log.i("Analytics", "event " + type + ": " + id + " [" + language + "]");
        }
    }
}
