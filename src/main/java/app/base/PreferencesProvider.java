package app.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's Application. It holds the app's preferences. */
public class PreferencesProvider extends Application {

    public SharedPreferences getAppPreferences() {
        return getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
