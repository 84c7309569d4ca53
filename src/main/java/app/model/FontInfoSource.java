package app.model;

/**
 * Tells the font family that a page, or a section of it, is shown in (empty for the default).
 */
public interface FontInfoSource {
    /**
     * Empty, not null, stands for the default, as Book.getDefaultFontFamily tests it with isEmpty.
     */
    String getFontFamily();
}
