package app.model;

/** A page of a book with its text. */
public class Page implements FontInfoSource {
    private final String id;
    private String text = "";
    /**
     * Starts empty, so Book.getDefaultFontFamily falls back to the book's family until one is set.
     */
    private String fontFamily = "";

    public Page(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    @Override
    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }

    /** The sections of a page are shown in the page's fonts. */
    public FontInfoSource findFontInfoSource(String sectionId) { return this; }
}
