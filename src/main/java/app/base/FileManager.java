package app.base;

import android.content.Context;

/** The app's files on the device. */
public class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }
}
