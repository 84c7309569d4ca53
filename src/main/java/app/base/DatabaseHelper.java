package app.base;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Opens one of the app's databases. One for reading comes with the app: the first time it is
 * copied from the assets into the app's database folder and then opened read-only. One for
 * writing is created by SQLite when it is first opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final File file;
    private final boolean forReading;

    public DatabaseHelper(Context context, String name, boolean forReading) {
        super(context, name, null, 1);
        this.file = context.getDatabasePath(name);
        this.forReading = forReading;
        if (forReading && !file.exists()) {
            copyFromAssets(context, name);
        }
    }

    private void copyFromAssets(Context context, String name) {
        try (InputStream input = context.getAssets().open(name)) {
            file.getParentFile().mkdirs();
            Files.copy(input, file.toPath());
        }
        catch (IOException e) {
            throw new SQLException("Unable to copy database " + name + ": " + e.getMessage(), e);
        }
    }

    public boolean isReady() {
        return !forReading || file.exists();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (forReading) {
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created by the code that uses them.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
