package video;

import java.util.ArrayList;

/**
 * Videos in the order they were added.
 */
public class VideoItemList extends ArrayList<VideoItem>
{
    /**
     * The first video with this online URL, or null.
     */
    public VideoItem findByUrl(String url)
    {
        for (VideoItem item : this)
        {
            // Exact, case-sensitive comparison; with duplicates, the earliest added item is found.
            if (item.getOnlineUrl().equals(url))
                return item;
        }
        return null;
    }
}
