/*
 * Holds a feed's id, its title (empty until set) and its item list, which callers fill and read in
 * place through getItems.
 */
package feeds;

import java.util.ArrayList;

/** A feed of the config with its items. */
public class Feed {
    private final String id;
    private String title = "";
    private final ArrayList<FeedItem> items = new ArrayList<>();

    public Feed(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ArrayList<FeedItem> getItems() { return items; }
}
