package feeds;

/** An entry of a feed: a link to open, or another feed when isFeed(). */
public class FeedItem {
    private final String id;
    private final int linkType;
    private final boolean feed;
    /**
     * Title and url start empty, not null, until set.
     */
    private String title = "";
    private String url = "";

    /**
     * An id need not be unique across feeds; FeedList.findItem can tell items apart by link type
     * as well.
     */
    public FeedItem(String id, int linkType, boolean feed) {
        this.id = id;
        this.linkType = linkType;
        this.feed = feed;
    }

    public String getId() { return id; }
    public int getLinkType() { return linkType; }
    public boolean isFeed() { return feed; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
