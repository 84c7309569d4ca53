package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked content into files the app can read, and files into URIs other apps can read.
 */
public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        // The application context is kept, so a helper that outlives an activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
    }

    /**
     * The path of a file with the content of the URI. Content that is not a plain file is copied
     * into the app's own storage first. Null when it cannot be read.
     */
    public String getFilePath(Uri uri) {
        // A file: URI is read in place and nothing is copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File folder = new File(context.getFilesDir(), "picked");
        // Copies are named after the content, so picking another item of the same name overwrites
        // the earlier copy.
        File file = new File(folder, getDisplayName(uri));
        ContentResolver resolver = context.getContentResolver();
        try (InputStream input = resolver.openInputStream(uri)) {
            // The folder is made only once the stream opens, so unreadable content leaves nothing
            // behind.
            if (input == null || !(folder.isDirectory() || folder.mkdirs())) {
                return null;
            }
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KiB chunks until read reports the end of the stream.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w("StorageHelper", "Cannot read " + uri, e);
            return null;
        }
    }

    private String getDisplayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // Only the last part of the name is kept, so a display name with slashes still
                // lands inside "picked".
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            Log.w("StorageHelper", "No name for " + uri, e);
        }
        // Used when the provider gives no name or the query fails.
        String name = uri.getLastPathSegment();
        return name != null ? new File(name).getName() : "picked-image";
    }

    /** The shared media folder a file of this name belongs in: pictures or movies. */
    public String getMediaFolder(String filename) {
        // The extension check ignores case, e.g. "CLIP.MP4" goes to movies.
        String name = filename.toLowerCase();
        if (name.endsWith(".mp4") || name.endsWith(".webm") || name.endsWith(".3gp")) {
            return Environment.DIRECTORY_MOVIES;
        }
        return Environment.DIRECTORY_PICTURES;
    }

    /** A content URI of the file that the app's file provider grants to other apps. */
    public Uri getUriForFile(File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths its provider
        // is set up to share.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
