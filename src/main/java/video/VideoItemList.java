package video;

import java.util.ArrayList;

/**
 * Videos in the order they were added.
 */
public class VideoItemList extends ArrayList<VideoItem>
{
}
