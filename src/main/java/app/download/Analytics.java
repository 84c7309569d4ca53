package app.download;

import android.util.Log;

import language.LanguageSettings;

/**
 * Usage events. No analytics service is built in: each event is written to the log, tagged with
 * the interface language, while the user allows sharing usage data.
 */
public class Analytics {

    public static final Analytics INSTANCE = new Analytics();

    /**
     * Logging stays on until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private String languageCode = "";

    public void applySettings(LanguageSettings settings) {
        // Null settings, or a null code, keep the previous tag. The tag is empty until a code
        // arrives.
        if (settings != null && settings.getCode() != null) {
            languageCode = settings.getCode();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(int type, String id) {
        if (enabled) {
            Log.i("AB-Analytics", type + " " + id + " [" + languageCode + "]");
        }
    }
}
