package app.model;

import app.access.SettingsStore;

/**
 * The features a book allows, such as "bc-allow-text-on-image-edit-text": the book's own value
 * where it sets one, else the app's setting.
 */
public class BookFeatures {
    private final SettingsStore values = new SettingsStore();
    private SettingsStore defaults;

    public void setDefaults(SettingsStore defaults) {
        this.defaults = defaults;
    }

    public void setFeature(String key, String value) {
        values.setSetting(key, value);
    }

    public boolean isEnabled(String key) {
        // A value the book sets, even "false", replaces the app's setting.
        if (values.hasSetting(key)) {
            return values.getBoolean(key);
        }
        // Without defaults, a feature the book does not set counts as off.
        return defaults != null && defaults.getBoolean(key);
    }
}
