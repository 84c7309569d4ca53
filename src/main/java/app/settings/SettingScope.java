/*
 * Three levels a setting can belong to, app down to book.
 */
package app.settings;

public enum SettingScope {
    APP_LEVEL, BOOK_COLLECTION_LEVEL, BOOK_LEVEL
}
