package app.model;

import java.util.ArrayList;

/** A book of the app with its pages. */
public class Book {
    private final String id;
    private String name = "";
    private final ArrayList<Page> pages = new ArrayList<>();

    public Book(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<Page> getPages() { return pages; }

    public Page getPage(String pageId) {
        for (Page page : pages) {
            if (page.getId().equals(pageId)) {
                return page;
            }
        }
        return null;
    }
}
