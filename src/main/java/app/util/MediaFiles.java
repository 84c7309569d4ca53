package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Places of saved media files on the device.
 */
public final class MediaFiles {
    private MediaFiles() {
    }

    /** The media store's relative path of the app's files in a media folder, e.g. "Pictures/app". */
    public static String buildPath(String mediaFolder, String appId) {
        // Without an app id the files go straight into the media folder, e.g. "Pictures".
        if (appId == null || appId.isEmpty()) {
            return mediaFolder;
        }
        return mediaFolder + "/" + appId;
    }

    /** Lets the device's media scanner add a file written outside the media store. */
    public static void scanFile(Context context, String path) {
        // With no MIME types the scanner judges each file by itself, and with no callback nothing
        // is told when it finishes.
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}
