package app.download;

/**
 * A point in pixels: left (x) and top (y).
 */
public class PointPair
{
    /**
     * Both coordinates are final, so a point never changes after it is built.
     */
    private final int left;
    private final int top;

    public PointPair(int left, int top)
    {
        this.left = left;
        this.top = top;
    }

    public int getLeft() { return left; }
    public int getTop() { return top; }
}
