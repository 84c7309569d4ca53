package app.settings;

import java.util.ArrayList;

import app.access.SettingsStore;
import app.core.AppType;
import app.model.Book;

/**
 * The definition of an app: its type, its settings, its interface settings and its books.
 */
public class AppDefinition
{
    private final SettingsStore settings = new SettingsStore();
    private final AppSettings interfaceSettings = new AppSettings();
    private final ArrayList<Book> books = new ArrayList<>();
    private final AppType appType;

    public AppDefinition(AppType appType)
    {
        this.appType = appType;
    }

    public AppType getAppType() { return appType; }
    public SettingsStore getSettings() { return settings; }
    public AppSettings getInterfaceSettings() { return interfaceSettings; }
    public ArrayList<Book> getBooks() { return books; }

    /**
     * Null when no book has this id.
     */
    public Book findBook(String bookId)
    {
        for (Book book : books)
        {
            if (book.getId().equals(bookId))
                return book;
        }
        return null;
    }
}
