package app.download;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The folder part of a file path, or "" when it has none. */
    public static String getFolder(String path) {
        // getParent is null for a bare name such as "a.mp3".
        String parent = new File(path).getParent();
        return parent != null ? parent : "";
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createFolder(String folder) {
        File file = new File(folder);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        return file.isDirectory() || file.mkdirs();
    }
}
