package render;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.base.DatabaseHelper;
import app.base.SettingsManager;
import config.AppConfig;
import text.TextStore;

/** Renders the app's text from its database through a TextStore. */
public class Renderer {
    private final AppConfig config;
    private final SettingsManager settingsManager;
    private TextStore textStore;
    private SQLiteDatabase database;

    public Renderer(AppConfig config, SettingsManager settingsManager) {
        this.config = config;
        this.settingsManager = settingsManager;
    }

    public void setTextStore(TextStore textStore) {
        this.textStore = textStore;
    }

    /** Opens the config's database; when that fails the settings manager's last error says why. */
    public void init(Context context) {
        // When the helper is not ready, the database stays null and no error is recorded.
        try {
            DatabaseHelper helper = new DatabaseHelper(context, config.getDatabaseFileName(), true);
            if (helper.isReady()) {
                database = helper.getReadableDatabase();
            }
        }
        catch (SQLException e) {
            // Only SQLException is caught. It is unchecked, so other runtime failures pass
            // through.
            settingsManager.setLastError(e.getMessage());
        }
    }
}
