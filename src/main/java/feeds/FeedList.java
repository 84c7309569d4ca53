package feeds;

import java.util.ArrayList;

/** The config's feeds. */
public class FeedList extends ArrayList<Feed> {

    /**
     * Null when no feed has this id; ids compare exactly.
     */
    public Feed findFeed(String id) {
        for (Feed feed : this) {
            if (feed.getId().equals(id)) {
                return feed;
            }
        }
        return null;
    }

    /** The first item of any feed with this id and link type; a negative link type matches any. */
    public FeedItem findItem(String id, int linkType) {
        for (Feed feed : this) {
            for (FeedItem item : feed.getItems()) {
                // Feeds and items are searched in list order, so with duplicates the earliest
                // match wins.
                if (item.getId().equals(id) && (linkType < 0 || item.getLinkType() == linkType)) {
                    return item;
                }
            }
        }
        return null;
    }
}
