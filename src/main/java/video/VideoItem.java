package video;

/**
 * A video that a page shows or links to.
 */
public class VideoItem
{
}
