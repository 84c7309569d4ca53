package app.style;

/**
 * Levels at which a style rule applies.
 */
public enum StyleScope
{
    APP_LEVEL, BOOK_COLLECTION_LEVEL, BOOK_LEVEL
}
