package app.model;

import app.settings.FontConfig;

import java.util.ArrayList;

/** A book of the app with its pages. */
public class Book {
    private final String id;
    private String name = "";
    private final ArrayList<Page> pages = new ArrayList<>();
    private final BookFeatures features = new BookFeatures();
    private final FontConfig fontConfig = new FontConfig();
    private String fontFamily = "";

    public Book(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<Page> getPages() { return pages; }
    public BookFeatures getFeatures() { return features; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }

    /** The font families the book's text may be shown in. */
    public FontConfig getFontConfig(Page page) { return fontConfig; }

    /** The page's own font family, else the book's; empty when neither names one. */
    public String getDefaultFontFamily(Page page) {
        // The page's family must not be null, since isEmpty is called on it. An empty family on
        // the page falls back to the book's.
        return page != null && !page.getFontFamily().isEmpty() ? page.getFontFamily() : fontFamily;
    }

    /**
     * Returns the first page whose id matches, or null. A null pageId never matches.
     */
    public Page getPage(String pageId) {
        for (Page page : pages) {
            if (page.getId().equals(pageId)) {
                return page;
            }
        }
        return null;
    }
}
