package app.base;

import android.content.Context;

/** The app's files on the device. */
public class FileManager {
    public FileManager(Context context) {
    }
}
