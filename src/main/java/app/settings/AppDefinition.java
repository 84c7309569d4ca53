package app.settings;

import java.util.ArrayList;

import app.access.SettingsStore;
import app.core.AppType;
import app.model.Book;
import app.model.ReferenceInfo;
import config.AppConfig;

/**
 * The definition of an app: its type, its settings, its interface settings and its books.
 */
public class AppDefinition {
    private final SettingsStore settings = new SettingsStore();
    private final AppSettings interfaceSettings = new AppSettings();
    private final ArrayList<Book> books = new ArrayList<>();
    private final AppType appType;
    private AppConfig config;

    public AppDefinition(AppType appType) {
        this.appType = appType;
    }

    public AppType getAppType() { return appType; }
    public SettingsStore getSettings() { return settings; }
    public AppSettings getInterfaceSettings() { return interfaceSettings; }
    public ArrayList<Book> getBooks() { return books; }
    public AppConfig getConfig() { return config; }
    public void setConfig(AppConfig config) { this.config = config; }
    /**
     * Empty rather than null when no config has been set.
     */
    public String getAppId() { return config != null ? config.getApplicationId() : ""; }

    /**
     * Null when no book has this id.
     */
    public Book findBook(String bookId) {
        for (Book book : books) {
            // The first book with the id wins. Book ids must not be null, since equals is called
            // on them.
            if (book.getId().equals(bookId))
                return book;
        }
        return null;
    }

    /**
     * The reference as people read it, such as "John 3:16": the book's name (or its id), the page
     * and the section.
     */
    public String formatReference(ReferenceInfo reference) {
        // The reference must not be null. A null or empty reference string has no book id and
        // gives "".
        if (reference.getBookId() == null)
            return "";
        Book book = findBook(reference.getBookId());
        // A book that is not found, or has no name, is shown by its id.
        String text = (book != null && !book.getName().isEmpty()) ? book.getName() : reference.getBookId();
        // A missing page adds nothing, so "JHN..16" gives "JHN:16". With a book named "John",
        // "JHN.3.16" gives "John 3:16".
        if (reference.getPageId() != null)
            text += " " + reference.getPageId();
        if (reference.getSectionId() != null)
            text += ":" + reference.getSectionId();
        return text;
    }
}
