package app.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import config.AppConfig;

/** Reads the app's files from the assets and derives the settings that come from them. */
public class SettingsManager {
    private final Context context;
    private final AppConfig config;
    private String lastError = "";

    public SettingsManager(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The text of an asset file, or null (with the reason in getLastError) when it can't be read. */
    public String loadText(String fileName) {
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        }
        catch (IOException e) {
            lastError = "Unable to load " + fileName + ": " + e.getMessage();
            return null;
        }
    }

    /** Takes the primary file name from the setting "primary-file" again. */
    public void refresh() {
        String fileName = config.getState().getSettings().getString("primary-file");
        config.setPrimaryFileName(fileName != null ? fileName : "");
    }

    public String getLastError() { return lastError; }
    public void setLastError(String lastError) { this.lastError = lastError; }
}
