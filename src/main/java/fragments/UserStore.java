/*
 * Static helpers over a "users" table. Each call first creates the table if it is absent, so no
 * separate setup step is needed before add or list. Rows are inserted with insertOrThrow, and list
 * formats each row as one display line.
 */
package fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's users, kept in the "users" table of the app's writable database.
 */
final class UserStore {

    private UserStore() { }

    static void add(SQLiteDatabase db, String id, String name, String deviceId, String accessCode, String date) {
        createTable(db);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("device_id", deviceId);
        values.put("access_code", accessCode);
        values.put("date", date);
        // Throws SQLException instead of returning -1 when the insert fails, for example on a
        // duplicate id against the primary key.
        db.insertOrThrow("users", null, values);
    }

    /**
     * One line per user, "name (device id) date", oldest first.
     */
    static List<String> list(SQLiteDatabase db) {
        createTable(db);
        List<String> users = new ArrayList<>();
        // rowid increases with each insert, so this order follows insertion.
        try (Cursor cursor = db.rawQuery("SELECT name, device_id, date FROM users ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                String deviceId = cursor.getString(1);
                // Register rows have a null device id, so the parentheses are left out, giving
                // "name date".
                users.add(cursor.getString(0) + (deviceId != null ? " (" + deviceId + ")" : "") + " " + cursor.getString(2));
            }
        }
        return users;
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS users (id TEXT PRIMARY KEY, name TEXT NOT NULL,"
                + " device_id TEXT, access_code TEXT, date TEXT)");
    }
}
