package app.base;

import android.os.Build;

public final class PlatformCheck {
    private PlatformCheck() {
    }

    /** From Android 10 on, apps write shared media through the media store, not by file path. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
